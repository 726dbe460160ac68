/*
 * Drives the album search screen's loading indicator and retry view from the isLoading and isError
 * LiveData of SearchAlbumViewModel. Setting the model, a LiveData change or invalidateAll marks
 * bits in mDirtyFlags under the object lock, and executeBindings consumes them, re-reading and
 * applying only what those bits cover. LiveData observation is set up inside executeBindings with
 * updateLiveDataRegistration, and changes return through onFieldChange to set further bits. The
 * bit meanings are listed in the flag mapping after mDirtyFlags.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchAlbumViewModel;

public class FragmentSearchAlbumBindingImpl extends FragmentSearchAlbumBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Gives array indices only to retry and recyclerView; index 0 is the root FrameLayout and
        // index 1 the loading indicator, within the size 4 passed to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.retry, 2);
        sViewsWithIds.put(R.id.recyclerView, 3);
    }

    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentSearchAlbumBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private FragmentSearchAlbumBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields: slot 0 watches isLoading and slot 1 watches isError.
        super(bindingComponent, root, 2
                , (com.wang.avi.AVLoadingIndicatorView) bindings[1]
                , (androidx.recyclerview.widget.RecyclerView) bindings[3]
                , (android.view.View) bindings[2]
        );
        // Drops the tags of the two views bound without an id entry.
        this.aviLoading.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only bit 0x8, which both masks 0xd and 0xe contain, so the next pass applies
            // both the loading and the error state.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (1 == variableId) {
            setViewModel((SearchAlbumViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable SearchAlbumViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Bit 0x4 makes the next pass re-read both LiveData objects from the new model, even
            // when it is null; notifyPropertyChanged signals id 1, the id setVariable maps to the
            // model.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots 0 and 1 match the updateLiveDataRegistration calls in executeBindings; other slots
        // return false.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelIsLoading((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1:
                return onChangeViewModelIsError((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelIsLoading(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsError(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsError, int fieldId) {
        // Only fieldId 0 marks the error bit; a true result lets the base class request a rebind.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and zeroing together under the lock keeps bits set during this pass for the
            // following one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsLoading = null;
            boolean viewModelIsLoadingGetValue = false;
            boolean viewModelIsErrorGetValue = false;
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsError = null;
            com.prinodor.freemusic.mp3downloader.viewmodel.SearchAlbumViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0xfL) != 0) {
                // 0xd is isLoading, the model and full invalidation (0x1 | 0x4 | 0x8); for
                // example, a new model gives flags 0x4, which matches both this mask and 0xe, so
                // both values are read again.
                if ((dirtyFlags & 0xdL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.isLoading
                            viewModelIsLoading = viewModel.getIsLoading();
                        }
                        // Passing null when the model is absent releases slot 0 so an old LiveData
                        // no longer marks bits.
                        updateLiveDataRegistration(0, viewModelIsLoading);

                        // read viewModel.isLoading.getValue()
                        viewModelIsLoadingGetValue = safeUnbox(viewModelIsLoading != null ? viewModelIsLoading.getValue() : null);
                }
                if ((dirtyFlags & 0xeL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.isError
                            viewModelIsError = viewModel.getIsError();
                        }
                        updateLiveDataRegistration(1, viewModelIsError);

                        // read viewModel.isError.getValue()
                        viewModelIsErrorGetValue = safeUnbox(viewModelIsError != null ? viewModelIsError.getValue() : null);
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            com.prinodor.freemusic.mp3downloader.utils.BindingAdapters.showHide(this.aviLoading, viewModelIsLoadingGetValue);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // Runs exactly when the error value was recomputed above, so retry never gets a stale
            // false default.
            com.prinodor.freemusic.mp3downloader.utils.BindingAdapters.showHide(this.retry, viewModelIsErrorGetValue);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;/* flag mapping
        flag 0 (0x1L): viewModel.isLoading
        flag 1 (0x2L): viewModel.isError
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
