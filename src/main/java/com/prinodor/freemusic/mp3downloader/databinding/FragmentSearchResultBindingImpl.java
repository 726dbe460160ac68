/*
 * Keeps a search-results screen's loading indicator and retry view in step with two Boolean
 * LiveData values taken from a SearchResultViewModel. The constructor maps the inflated layout's
 * views into an array, hands the typed views to the base binding and schedules a first full bind.
 * setViewModel and the LiveData change callbacks only set bits in mDirtyFlags and request a
 * rebind. executeBindings later takes and clears those bits under the object lock, then refreshes
 * only the views whose bits are set, using the bit meanings listed at the bottom.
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
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchResultViewModel;

@SuppressWarnings("unchecked")
public class FragmentSearchResultBindingImpl extends FragmentSearchResultBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // These views are found by id rather than by binding tag; the numbers are their slots in
        // the array built by mapBindings, so slot 2 is retry and slot 3 is recyclerView, while
        // slot 0 (root) and slot 1 (aviLoading) come from tags.
        sViewsWithIds.put(R.id.retry, 2);
        sViewsWithIds.put(R.id.recyclerView, 3);
    }
    @NonNull
    private final FrameLayout mboundView0;

    public FragmentSearchResultBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 4 is the size of the bindings array and must exceed the highest slot index used
        // here, which is 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentSearchResultBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed local fields: slot 0 for isLoading and slot 1 for
        // isError, the same ids used by updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 2
            , (AVLoadingIndicatorView) bindings[1]
            , (RecyclerView) bindings[3]
            , (View) bindings[2]
            );
        this.aviLoading.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Field initializers run before this body, so this replaces the all-ones starting value
        // with the single flag 0x8, which lies inside both masks 0xd and 0xe and so refreshes both
        // views on the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment drops any pending bits; nothing is lost because 0x8 alone
                // selects every branch of executeBindings.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only this binding's own flags count, since the layout declares no included bindings
            // (sIncludes is null).
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 is the only variable handled; any other id returns false so the caller knows
        // nothing was applied.
        if (1 == variableId) {
            setViewModel((SearchResultViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable SearchResultViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 lies in both masks, so a new view model makes executeBindings re-read and
            // re-register both LiveData values.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration; returning true tells the
        // base class a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsLoading((MutableLiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelIsError((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsLoading(MutableLiveData<Boolean> ViewModelIsLoading, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0, a change of the whole value, marks the view dirty.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelIsError(MutableLiveData<Boolean> ViewModelIsError, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means a change arriving during this pass sets
            // fresh bits for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MutableLiveData<Boolean> viewModelIsLoading = null;
        boolean viewModelIsErrorGetValue = false;
        Boolean viewModelIsErrorValue = null;
        SearchResultViewModel viewModel = mViewModel;
        MutableLiveData<Boolean> viewModelIsError = null;
        boolean viewModelIsLoadingGetValue = false;
        Boolean viewModelIsLoadingValue = null;

        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd covers isLoading (0x1), viewModel (0x4) and invalidate-all (0x8). Example: only
            // isError changed, so dirtyFlags is 0x2; 0x2 & 0xd is 0 and this branch is skipped,
            // while 0x2 & 0xe is 0x2 so only retry is refreshed.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isLoading
                        viewModelIsLoading = viewModel.getIsLoading();
                    }
                    // Runs even when the LiveData is null, so slot 0 follows the current view
                    // model.
                    updateLiveDataRegistration(0, viewModelIsLoading);


                    if (viewModelIsLoading != null) {
                        // read viewModel.isLoading.getValue()
                        viewModelIsLoadingValue = viewModelIsLoading.getValue();
                    }


                    // read ViewModelIsLoadingValue
                    viewModelIsLoadingGetValue = ViewDataBinding.safeUnbox(viewModelIsLoadingValue);
            }
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isError
                        viewModelIsError = viewModel.getIsError();
                    }
                    updateLiveDataRegistration(1, viewModelIsError);


                    if (viewModelIsError != null) {
                        // read viewModel.isError.getValue()
                        viewModelIsErrorValue = viewModelIsError.getValue();
                    }


                    // read ViewModelIsErrorValue
                    viewModelIsErrorGetValue = ViewDataBinding.safeUnbox(viewModelIsErrorValue);
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // Same mask as the read above, so the value passed here was computed in this pass.
            BindingAdapters.showHide(this.aviLoading, viewModelIsLoadingGetValue);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            BindingAdapters.showHide(this.retry, viewModelIsErrorGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.isLoading
        flag 1 (0x2L): viewModel.isError
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
