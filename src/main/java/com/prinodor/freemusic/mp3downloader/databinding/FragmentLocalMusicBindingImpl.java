/*
 * Binds the local-music fragment layout to a LocalMusicViewModel, so the loading indicator shows
 * and the view pager hides while the view model's isLoading LiveData holds true, and the reverse
 * otherwise. The public constructor uses mapBindings to collect four views from the root, hands
 * them to the base class, and triggers a first full rebind. Setters and LiveData callbacks only
 * set bits in mDirtyFlags under the object lock. executeBindings then takes and clears those bits,
 * re-registers the observer on the current LiveData and applies visibility through
 * BindingAdapters.showHide.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.utils.BindingAdapters;
import com.prinodor.freemusic.mp3downloader.viewmodel.LocalMusicViewModel;

public class FragmentLocalMusicBindingImpl extends FragmentLocalMusicBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // tabLayout has no binding expression, so it is found by its id and stored at slot 3 of
        // the four-slot bindings array.
        sViewsWithIds.put(R.id.tabLayout, 3);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public FragmentLocalMusicBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentLocalMusicBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of tracked observable fields, which here is only isLoading at local
        // id 0. The casts follow slot order: 2 is the loading indicator, 3 the tab layout and 1
        // the view pager.
        super(bindingComponent, root, 1
            , (AVLoadingIndicatorView) bindings[2]
            , (TabLayout) bindings[3]
            , (ViewPager) bindings[1]
            );
        // The binding tags that mapBindings used to locate these views are cleared so they do not
        // stay on the views.
        this.aviLoading.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.viewPager.setTag(null);
        setRootTag(root);
        // Runs a full first pass before any view model is set, so a null isLoading unboxes to
        // false: the indicator starts hidden and the pager shown.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs. Bit 2 alone still passes the 0x7 test in
                // executeBindings, so every expression is recomputed.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings has work, including the all-ones value a fresh
            // instance starts with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the id of the viewModel variable
        if (1 == variableId) {
            setViewModel((LocalMusicViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable LocalMusicViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 1 marks the view model itself as changed. notifyPropertyChanged(1) informs
            // listeners of this binding, and requestRebind schedules executeBindings.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsLoading((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsLoading(MutableLiveData<Boolean> ViewModelIsLoading, int fieldId) {
        // Field id 0 means the LiveData's value changed. Only that case sets bit 0 and returns
        // true to ask for a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared in one locked step, so a change flagged while this
            // pass runs sets fresh bits for the next pass and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LocalMusicViewModel viewModel = mViewModel;
        boolean viewModelIsLoadingGetValue = false;
        boolean viewModelIsLoadingGetValueInv = false;

        if ((dirtyFlags & 0x7L) != 0) {
                // read viewModel.isLoading
                MutableLiveData<Boolean> viewModelIsLoading = null;
                if (viewModel != null) {
                    viewModelIsLoading = viewModel.getIsLoading();
                }
                // Moves the slot-0 observer to the current view model's LiveData. A null view
                // model passes null, which leaves nothing observed in that slot.
                updateLiveDataRegistration(0, viewModelIsLoading);

                // A null LiveData or a null value becomes false. For example, isLoading true gives
                // indicator shown and pager hidden.
                viewModelIsLoadingGetValue = ViewDataBinding.safeUnbox(viewModelIsLoading != null ? viewModelIsLoading.getValue() : null);
                viewModelIsLoadingGetValueInv = !viewModelIsLoadingGetValue;
        }

        // Any of bits 0 to 2 reapplies both views. For example, flags 0x1 from an isLoading change
        // updates both the indicator and the pager.
        if ((dirtyFlags & 0x7L) != 0) {
            BindingAdapters.showHide(this.aviLoading, viewModelIsLoadingGetValue);
            BindingAdapters.showHide(this.viewPager, viewModelIsLoadingGetValueInv);
        }
    }
    // bit 0: viewModel.isLoading, bit 1: viewModel, bit 2: full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
