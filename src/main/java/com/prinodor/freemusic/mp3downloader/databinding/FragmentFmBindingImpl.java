/*
 * Keeps the FM screen's loading indicator and retry view in step with two boolean LiveData values
 * on the view model. Setting the model marks bit 2 and requests a rebind, and each LiveData change
 * marks its own bit through onFieldChange. executeBindings takes and clears the flags under the
 * lock and re-reads and re-registers only the LiveData whose mask is hit. It then shows or hides
 * the matching view through BindingAdapters.showHide. The model's getters are called only inside
 * executeBindings, so a model swap takes effect on the next pass.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.utils.BindingAdapters;
import com.prinodor.freemusic.mp3downloader.viewmodel.FMViewModel;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Binds isLoading, shared by the playlist and the song requests, to the loading indicator,
 * and isError to the retry view.
 */
public class FragmentFmBindingImpl extends FragmentFmBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 1 is the tagged loading indicator. The other views are found by id in slots 2 to
        // 8, so their tags are not cleared below.
        sViewsWithIds.put(R.id.tabLayout, 2);
        sViewsWithIds.put(R.id.iv_cover, 3);
        sViewsWithIds.put(R.id.title, 4);
        sViewsWithIds.put(R.id.prev_button, 5);
        sViewsWithIds.put(R.id.play_button, 6);
        sViewsWithIds.put(R.id.next_button, 7);
        sViewsWithIds.put(R.id.retry, 8);
    }
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final AVLoadingIndicatorView mboundView1;

    public FragmentFmBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the slot count: the root in 0, the indicator in 1 and the seven ids above in 2 to
        // 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentFmBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed fields: slot 0 is isLoading and slot 1 is isError, matching onFieldChange
        // and the dirty bits.
        super(bindingComponent, root, 2
            , (ImageView) bindings[3]
            , (View) bindings[7]
            , (ImageView) bindings[6]
            , (View) bindings[5]
            , (View) bindings[8]
            , (TabLayout) bindings[2]
            , (TextView) bindings[4]
            );
        // Only the two tag-found views are kept in private fields, since no public field exposes
        // them.
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (AVLoadingIndicatorView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // The first pass runs before any model is set: it registers null for both slots and passes
        // false to both views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 3 is in every mask in executeBindings (0xd, 0xe and 0xf), so this single
                // value makes every branch run.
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
            setViewModel((FMViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable FMViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 2 is in both masks, so a new view model re-registers both observers, even
            // when it is null.
            mDirtyFlags |= 0x4L;
        }
        // Announces the viewModel property so that listeners bound to it can react; the rebind
        // itself comes from the next call.
        notifyPropertyChanged(1);
        // requestRebind may defer the pass to a later frame, so several changes can merge into one
        // pass.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration: 0 for isLoading and 1 for
        // isError. Any other id is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsLoading((MutableLiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelIsError((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsLoading(MutableLiveData<Boolean> ViewModelIsLoading, int fieldId) {
        // A LiveData change arrives with fieldId 0. Returning true makes the library request a
        // rebind, which then sees bit 0.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsError(MutableLiveData<Boolean> ViewModelIsError, int fieldId) {
        // Same as for isLoading, but it sets bit 1, so only the retry branch reruns.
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
            // Taking and clearing under the lock means a change that lands during this pass sets
            // its bit again and is handled by a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so both branches see the same model even if setViewModel runs
        // during the pass.
        FMViewModel viewModel = mViewModel;
        boolean viewModelIsLoadingGetValue = false;
        boolean viewModelIsErrorGetValue = false;

        // Example: only isError changed, so dirtyFlags is 0x2. 0x2 & 0xd is 0, so the loading
        // branch is skipped; 0x2 & 0xe is 2, so isError is re-read.
        if ((dirtyFlags & 0xfL) != 0) {
                if ((dirtyFlags & 0xdL) != 0) {
                    // read viewModel.isLoading
                    MutableLiveData<Boolean> viewModelIsLoading = null;
                    if (viewModel != null) {
                        // Fetched afresh on each pass, so if the model hands out a different
                        // LiveData instance, the new one is registered.
                        viewModelIsLoading = viewModel.getIsLoading();
                    }
                    // Registration follows the lifecycle owner, so the observer starts and stops
                    // with it, whether the owner was set before or after this pass.
                    updateLiveDataRegistration(0, viewModelIsLoading);

                    // safeUnbox turns a null LiveData or a null value into false.
                    viewModelIsLoadingGetValue = ViewDataBinding.safeUnbox(viewModelIsLoading != null ? viewModelIsLoading.getValue() : null);
                }
                if ((dirtyFlags & 0xeL) != 0) {
                    // read viewModel.isError
                    MutableLiveData<Boolean> viewModelIsError = null;
                    if (viewModel != null) {
                        viewModelIsError = viewModel.getIsError();
                    }
                    // Registering null drops any earlier observer on slot 1, as happens when the
                    // model is set to null.
                    updateLiveDataRegistration(1, viewModelIsError);

                    viewModelIsErrorGetValue = ViewDataBinding.safeUnbox(viewModelIsError != null ? viewModelIsError.getValue() : null);
                }
        }

        // Uses the same mask as the read above, so a view is only written when its value was read
        // in this pass; otherwise it keeps its state.
        if ((dirtyFlags & 0xdL) != 0) {
            BindingAdapters.showHide(this.mboundView1, viewModelIsLoadingGetValue);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            BindingAdapters.showHide(this.retry, viewModelIsErrorGetValue);
        }
    }
    // bit 0: viewModel.isLoading, bit 1: viewModel.isError, bit 2: viewModel, bit 3: full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
