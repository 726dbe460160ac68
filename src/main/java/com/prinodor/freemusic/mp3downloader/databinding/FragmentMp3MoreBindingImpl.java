/*
 * Connects the fragment_mp3_more views to an MP3MoreViewModel. isLoading controls the loading
 * indicator and isError controls the retry view, and unlike the fragment_mp3 binding, the recycler
 * view's visibility is not bound. Slot 0 (isLoading) and slot 1 (isError) each own a dirty bit,
 * the view model owns bit 2 and a full rebind owns bit 3. executeBindings reads and applies only
 * the groups whose mask intersects the flags it snapshots and clears.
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
import com.prinodor.freemusic.mp3downloader.viewmodel.MP3MoreViewModel;

public class FragmentMp3MoreBindingImpl extends FragmentMp3MoreBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // retry and recyclerView have no binding expressions, so both are found by id, at slots 2
        // and 3.
        sViewsWithIds.put(R.id.retry, 2);
        sViewsWithIds.put(R.id.recyclerView, 3);
    }
    @NonNull
    private final FrameLayout mboundView0;

    public FragmentMp3MoreBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentMp3MoreBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow slot order: 1 is the indicator, 3 the recycler view and 2 the retry
        // view. Only the tagged indicator and root need their tags cleared below.
        super(bindingComponent, root, 2
            , (AVLoadingIndicatorView) bindings[1]
            , (RecyclerView) bindings[3]
            , (View) bindings[2]
            );
        this.aviLoading.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flags are reset to bit 3 only, which satisfies both group masks, so the next
                // pass recomputes everything.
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
            setViewModel((MP3MoreViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MP3MoreViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 2 appears in both masks, since a new view model brings new LiveData for both
            // groups.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot order here is the reverse of the fragment_mp3 binding: 0 is isLoading and 1 is
        // isError, matching the registrations in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsLoading((MutableLiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelIsError((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsLoading(MutableLiveData<Boolean> ViewModelIsLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsError(MutableLiveData<Boolean> ViewModelIsError, int fieldId) {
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
            // The flags are snapshotted and zeroed under the lock, so bits set during this pass
            // trigger another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MP3MoreViewModel viewModel = mViewModel;
        boolean showHideRetry = false;
        boolean viewModelIsLoadingGetValue = false;

        if ((dirtyFlags & 0xfL) != 0) {
                // 0xd covers bits 0, 2 and 3. An isError-only change (0x2) skips re-reading
                // isLoading.
                if ((dirtyFlags & 0xdL) != 0) {
                    // read viewModel.isLoading
                    MutableLiveData<Boolean> viewModelIsLoading = null;
                    if (viewModel != null) {
                        viewModelIsLoading = viewModel.getIsLoading();
                    }
                    // Moves the slot-0 observer to the current isLoading LiveData. It is cleared
                    // when the view model is null.
                    updateLiveDataRegistration(0, viewModelIsLoading);

                    viewModelIsLoadingGetValue = ViewDataBinding.safeUnbox(viewModelIsLoading != null ? viewModelIsLoading.getValue() : null);
                }
                if ((dirtyFlags & 0xeL) != 0) {
                    // read viewModel.isError
                    MutableLiveData<Boolean> viewModelIsError = null;
                    if (viewModel != null) {
                        viewModelIsError = viewModel.getIsError();
                    }
                    updateLiveDataRegistration(1, viewModelIsError);

                    // A null value or LiveData becomes false, which hides the retry view.
                    showHideRetry = ViewDataBinding.safeUnbox(viewModelIsError != null ? viewModelIsError.getValue() : null);
                }
        }

        // Each view is touched only when its group was recomputed, so a skipped group's default
        // false does not hide that view.
        if ((dirtyFlags & 0xdL) != 0) {
            BindingAdapters.showHide(this.aviLoading, viewModelIsLoadingGetValue);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            BindingAdapters.showHide(this.retry, showHideRetry);
        }
    }
    // bit 0: viewModel.isLoading, bit 1: viewModel.isError, bit 2: viewModel, bit 3: full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
