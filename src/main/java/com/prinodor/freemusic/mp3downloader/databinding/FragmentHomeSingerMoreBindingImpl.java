/*
 * Drives the loading indicator, the list and the retry view of the singer list from two LiveData
 * flags of the view model. setViewModel and the LiveData callbacks only OR bits into mDirtyFlags
 * and request a rebind. executeBindings then takes and clears the bits, re-reads the flags whose
 * bits are set, re-registers the observers on the current view model and applies
 * BindingAdapters.showHide. The constructor ends with invalidateAll so the first pass sets all
 * three views.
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

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.utils.BindingAdapters;
import com.prinodor.freemusic.mp3downloader.viewmodel.HomeSingerMoreViewModel;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Binds isLoading to the loading indicator, and isError to both the list and the retry
 * view, which always end up in opposite states.
 */
public class FragmentHomeSingerMoreBindingImpl extends FragmentHomeSingerMoreBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // retry is the only view looked up by id, at slot 3; the root, the list and the indicator
        // are found by their layout tags at slots 0 to 2.
        sViewsWithIds.put(R.id.retry, 3);
    }
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    private final AVLoadingIndicatorView mboundView2;

    public FragmentHomeSingerMoreBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentHomeSingerMoreBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed fields: slot 0 is isLoading and slot 1 is isError, matching onFieldChange
        // and the dirty bits.
        super(bindingComponent, root, 2
            , (RecyclerView) bindings[1]
            , (View) bindings[3]
            );
        this.mboundView0 = (FrameLayout) bindings[0];
        // Once mapBindings has located the views, their tags are no longer needed, so they are
        // cleared.
        this.mboundView0.setTag(null);
        this.mboundView2 = (AVLoadingIndicatorView) bindings[2];
        this.mboundView2.setTag(null);
        this.recyclerView.setTag(null);
        // Records this binding on the root view so later lookups from that view find it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replacing the bits with 0x8 drops nothing, since 0x8 is inside both 0xd and 0xe
                // and so forces both blocks of the next pass to run.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A nonzero value means a pass is still due; executeBindings sets it back to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any id other than the view model's gives false, telling the caller this layout has no
        // such variable.
        boolean variableSet = true;
        // 1 is the id of the viewModel variable
        if (1 == variableId) {
            setViewModel((HomeSingerMoreViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable HomeSingerMoreViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 2 is in both masks, so a new view model re-registers both observers, even
            // when it is null.
            mDirtyFlags |= 0x4L;
        }
        // Notifies listeners of the binding itself that property 1, the view model, changed.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsLoading((MutableLiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelIsError((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsLoading(MutableLiveData<Boolean> ViewModelIsLoading, int fieldId) {
        // LiveData changes are delivered with field id 0. Bit 0x1 sits in 0xd only, so the next
        // pass re-reads isLoading and leaves the error views alone. Returning true has the base
        // class schedule the pass.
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
            // Copying and zeroing under the same lock means a change that lands mid-pass sets new
            // bits for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Copied into a local so both blocks use the same view model even if the field changes
        // during the pass.
        HomeSingerMoreViewModel viewModel = mViewModel;
        boolean viewModelIsLoadingGetValue = false;
        boolean viewModelIsErrorGetValue = false;
        boolean viewModelIsErrorGetValueInv = false;

        if ((dirtyFlags & 0xfL) != 0) {
                if ((dirtyFlags & 0xdL) != 0) {
                    // read viewModel.isLoading
                    MutableLiveData<Boolean> viewModelIsLoading = null;
                    if (viewModel != null) {
                        viewModelIsLoading = viewModel.getIsLoading();
                    }
                    // Registration follows the lifecycle owner, so the observer starts and stops
                    // with it, whether the owner was set before or after this pass.
                    updateLiveDataRegistration(0, viewModelIsLoading);

                    // A null LiveData or a null value unboxes to false, so with no view model the
                    // indicator receives false.
                    viewModelIsLoadingGetValue = ViewDataBinding.safeUnbox(viewModelIsLoading != null ? viewModelIsLoading.getValue() : null);
                }
                if ((dirtyFlags & 0xeL) != 0) {
                    // read viewModel.isError
                    MutableLiveData<Boolean> viewModelIsError = null;
                    if (viewModel != null) {
                        viewModelIsError = viewModel.getIsError();
                    }
                    updateLiveDataRegistration(1, viewModelIsError);

                    viewModelIsErrorGetValue = ViewDataBinding.safeUnbox(viewModelIsError != null ? viewModelIsError.getValue() : null);
                    viewModelIsErrorGetValueInv = !viewModelIsErrorGetValue;
                }
        }

        // Example: after only an isLoading change, dirtyFlags is 0x1, and 0x1 & 0xe is 0. So only
        // the indicator is updated, and the list and retry keep their state.
        if ((dirtyFlags & 0xdL) != 0) {
            BindingAdapters.showHide(this.mboundView2, viewModelIsLoadingGetValue);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // The list gets the negated flag and retry the flag itself. With isError false, the
            // list gets true and retry gets false.
            BindingAdapters.showHide(this.recyclerView, viewModelIsErrorGetValueInv);
            BindingAdapters.showHide(this.retry, viewModelIsErrorGetValue);
        }
    }
    // bit 0: viewModel.isLoading, bit 1: viewModel.isError, bit 2: viewModel, bit 3: full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
