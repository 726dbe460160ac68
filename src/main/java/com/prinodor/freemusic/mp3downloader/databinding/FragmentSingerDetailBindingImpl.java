/*
 * Drives the singer-detail screen's loading indicator and retry view from the isLoading and
 * isError LiveData of a SearchResultViewModel. Construction maps the layout's four views, passes
 * them to the abstract base and marks everything dirty. Setting the view model or a LiveData
 * change sets a bit in mDirtyFlags and requests a rebind. executeBindings swaps the bits out under
 * the lock, re-reads and re-registers the LiveData for each dirty group and passes the unboxed
 * booleans to BindingAdapters.showHide.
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
public class FragmentSingerDetailBindingImpl extends FragmentSingerDetailBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.retry, 2);
        // Slot numbers in the mapped array: retry goes to slot 2 and recyclerView to slot 3; slots
        // 0 and 1 are filled from binding tags.
        sViewsWithIds.put(R.id.recyclerView, 3);
    }
    @NonNull
    private final FrameLayout mboundView0;

    public FragmentSingerDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Array size 4 fits slots 0 through 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentSingerDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed slots: 0 for isLoading, 1 for isError.
        super(bindingComponent, root, 2
            , (AVLoadingIndicatorView) bindings[1]
            , (RecyclerView) bindings[3]
            , (View) bindings[2]
            );
        this.aviLoading.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones field initializer with 0x8, so the first pass takes both the 0xd
        // and 0xe branches.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR is harmless here because 0x8 alone reaches every
                // branch.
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
        // Any id other than 1 is rejected with false.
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
            // 0x4 sits in both 0xd and 0xe, forcing both LiveData values to be re-read from the
            // new model.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning true for a known slot asks the base class to schedule executeBindings.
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
            // Only a whole-value change (fieldId 0) sets the isLoading bit.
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
            // Same rule for isError, which sets bit 0x2 instead.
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
            dirtyFlags = mDirtyFlags;
            // Taking the bits and clearing them in one locked step keeps changes made during the
            // pass for the next pass.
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


            // Example: a new view model gives dirtyFlags 0x4; 0x4 & 0xd and 0x4 & 0xe are both
            // nonzero, so both views update. An isLoading change alone (0x1) fails 0xe and leaves
            // retry untouched.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isLoading
                        viewModelIsLoading = viewModel.getIsLoading();
                    }
                    // Runs with a null LiveData too, so the observer in slot 0 tracks the current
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
                    // Slot 1 follows isError in the same way.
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

            // Same mask as the read, so this value is always fresh for the pass.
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
