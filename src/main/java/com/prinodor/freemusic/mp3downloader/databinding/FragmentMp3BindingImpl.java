/*
 * Drives the fragment_mp3 views from an MP3ViewModel. isLoading toggles the loading indicator, and
 * isError shows the retry view while hiding the recycler view. Each of the two LiveData slots (0
 * isError, 1 isLoading) has its own dirty bit, setting the view model sets bit 2, and
 * invalidateAll sets bit 3. executeBindings recomputes and applies only the groups whose bits are
 * set. Changes come in through setViewModel, setVariable and onFieldChange, and each marks bits
 * under the lock before a rebind is requested.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.utils.BindingAdapters;
import com.prinodor.freemusic.mp3downloader.viewmodel.MP3ViewModel;

public class FragmentMp3BindingImpl extends FragmentMp3Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // retry carries no binding tag, so it is found by id and placed at slot 3.
        sViewsWithIds.put(R.id.retry, 3);
    }
    @NonNull
    private final FrameLayout mboundView0;

    public FragmentMp3BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentMp3BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observable slots are used. The casts follow slot order: 2 is the indicator, 1 the
        // recycler view and 3 the retry view.
        super(bindingComponent, root, 2
            , (AVLoadingIndicatorView) bindings[2]
            , (RecyclerView) bindings[1]
            , (View) bindings[3]
            );
        this.aviLoading.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 3 alone suffices because both group masks, 0xd and 0xe, include it, so both
                // groups are recomputed.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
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
            setViewModel((MP3ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MP3ViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 2 is in both masks, because a new view model replaces both LiveData objects.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // These slot numbers must match the updateLiveDataRegistration calls below: 0 is isError
        // and 1 is isLoading.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsError((MutableLiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelIsLoading((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsError(MutableLiveData<Boolean> ViewModelIsError, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsLoading(MutableLiveData<Boolean> ViewModelIsLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MP3ViewModel viewModel = mViewModel;
        boolean showHideRecyclerView = false;
        boolean viewModelIsLoadingGetValue = false;
        boolean showHideRetry = false;

        if ((dirtyFlags & 0xfL) != 0) {
                // 0xd covers bits 0, 2 and 3. For example, an isLoading change gives flags 0x2,
                // and 0x2 & 0xd is 0, so isError is neither re-read nor re-registered.
                if ((dirtyFlags & 0xdL) != 0) {
                    // read viewModel.isError
                    MutableLiveData<Boolean> viewModelIsError = null;
                    if (viewModel != null) {
                        viewModelIsError = viewModel.getIsError();
                    }
                    // Moves the slot-0 observer to the current isError LiveData. A null view model
                    // clears the slot.
                    updateLiveDataRegistration(0, viewModelIsError);

                    // A null value counts as false, so the retry view is hidden and the recycler
                    // view shown. The two always get opposite visibility.
                    showHideRetry = ViewDataBinding.safeUnbox(viewModelIsError != null ? viewModelIsError.getValue() : null);
                    showHideRecyclerView = !showHideRetry;
                }
                // 0xe covers bits 1, 2 and 3, so an isError change alone (0x1) skips this read.
                if ((dirtyFlags & 0xeL) != 0) {
                    // read viewModel.isLoading
                    MutableLiveData<Boolean> viewModelIsLoading = null;
                    if (viewModel != null) {
                        viewModelIsLoading = viewModel.getIsLoading();
                    }
                    updateLiveDataRegistration(1, viewModelIsLoading);

                    viewModelIsLoadingGetValue = ViewDataBinding.safeUnbox(viewModelIsLoading != null ? viewModelIsLoading.getValue() : null);
                }
        }

        // These masks match the ones above. Without that, a skipped group's default false values
        // would hide its views.
        if ((dirtyFlags & 0xeL) != 0) {
            BindingAdapters.showHide(this.aviLoading, viewModelIsLoadingGetValue);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            BindingAdapters.showHide(this.recyclerView, showHideRecyclerView);
            BindingAdapters.showHide(this.retry, showHideRetry);
        }
    }
    // bit 0: viewModel.isError, bit 1: viewModel.isLoading, bit 2: viewModel, bit 3: full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
