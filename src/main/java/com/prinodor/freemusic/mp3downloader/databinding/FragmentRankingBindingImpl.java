/*
 * Keeps the ranking screen's loading indicator and retry view in step with two LiveData flags of
 * RankingViewModel. A new view model, a change to either LiveData, or a full invalidation sets a
 * bit in mDirtyFlags under the object lock; executeBindings later takes and clears those bits,
 * re-reads only the affected values and passes them to BindingAdapters.showHide. Observation of
 * the two LiveData objects is attached during executeBindings through updateLiveDataRegistration,
 * and their changes come back through onFieldChange. The flag mapping at the end of the class
 * names what each bit stands for.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.viewmodel.RankingViewModel;

public class FragmentRankingBindingImpl extends FragmentRankingBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Only retry and recyclerView get id entries; indices 0 and 1, the root FrameLayout and
        // the loading indicator, are not listed, and the size 4 in the constructor covers indices
        // 0 to 3.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.retry, 2);
        sViewsWithIds.put(R.id.recyclerView, 3);
    }

    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentRankingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private FragmentRankingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 2 reserves observation slot 0 for isLoading and slot 1 for isError,
        // the same numbers used in executeBindings and onFieldChange.
        super(bindingComponent, root, 2
                , (com.wang.avi.AVLoadingIndicatorView) bindings[1]
                , (androidx.recyclerview.widget.RecyclerView) bindings[3]
                , (android.view.View) bindings[2]
        );
        // Clears the tags on the two bound views that have no entry in sViewsWithIds.
        this.aviLoading.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x8 lies inside both masks 0xd and 0xe, so the next executeBindings re-reads and
            // applies both values.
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
            setViewModel((RankingViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable RankingViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Bit 0x4 is in both masks, so a new model refreshes both LiveData registrations and
            // both views; notifyPropertyChanged uses the same id 1 that setVariable accepts.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration, 0 for isLoading and 1 for
        // isError; any other slot reports no change.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelIsLoading((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1:
                return onChangeViewModelIsError((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelIsLoading(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsLoading, int fieldId) {
        // A LiveData change arrives with fieldId 0; returning true makes the base class schedule a
        // rebind for the bit just set.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsError(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsError, int fieldId) {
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
            // Taking and zeroing the flags in one locked step means a change arriving while views
            // are being updated sets fresh bits for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsLoading = null;
            boolean viewModelIsLoadingGetValue = false;
            boolean viewModelIsErrorGetValue = false;
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsError = null;
            com.prinodor.freemusic.mp3downloader.viewmodel.RankingViewModel viewModel = mViewModel;

        // Example: only isError changed, so the flags are 0x2; 0x2 & 0xd is 0 and the loading
        // branch is skipped, while 0x2 & 0xe is not 0, so only isError is re-read and only retry
        // is updated.
        if ((dirtyFlags & 0xfL) != 0) {
                if ((dirtyFlags & 0xdL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.isLoading
                            viewModelIsLoading = viewModel.getIsLoading();
                        }
                        // Registration follows the current model; with a null model the slot gets
                        // null and the earlier LiveData stops feeding onFieldChange.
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
            // Uses the same mask as the read above, so showHide always gets a value computed in
            // this pass.
            com.prinodor.freemusic.mp3downloader.utils.BindingAdapters.showHide(this.aviLoading, viewModelIsLoadingGetValue);
        }
        if ((dirtyFlags & 0xeL) != 0) {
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
