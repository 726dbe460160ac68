/*
 * Maps the nine views of the import layout into the fields of its base class and does no work at
 * bind time. No view carries a binding expression: every view but the root is found by id, and no
 * LiveData is registered. executeBindings only clears the dirty flags, so setting the view model
 * leaves every view as it is.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.viewmodel.ImportYtViewModel;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Binds nothing: the fragment switches the web view, the indicator and the playlist panel as
 * the pages load.
 */
public class FragmentImportYoutubeBindingImpl extends FragmentImportYoutubeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the tagged root; every other view is found by its id.
        sViewsWithIds.put(R.id.webView, 1);
        sViewsWithIds.put(R.id.control_panel, 2);
        sViewsWithIds.put(R.id.recyclerView, 3);
        sViewsWithIds.put(R.id.select_all, 4);
        sViewsWithIds.put(R.id.cancel, 5);
        sViewsWithIds.put(R.id.change_account, 6);
        sViewsWithIds.put(R.id.confirm, 7);
        sViewsWithIds.put(R.id.avi_loading, 8);
    }
    @NonNull
    private final FrameLayout mboundView0;

    public FragmentImportYoutubeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots: the root at 0 and the eight id views at 1 to 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentImportYoutubeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Nothing is observed, so the local field count is 0.
        super(bindingComponent, root, 0
            , (AVLoadingIndicatorView) bindings[8]
            , (View) bindings[5]
            , (View) bindings[6]
            , (View) bindings[7]
            , (View) bindings[2]
            , (RecyclerView) bindings[3]
            , (View) bindings[4]
            , (WebView) bindings[1]
            );
        this.mboundView0 = (FrameLayout) bindings[0];
        // Clears the root's mapping tag, then setRootTag records this binding on the root so it
        // can be looked up from that view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 marks a pending pass, so hasPendingBindings is true from construction
                // until the first executeBindings.
                mDirtyFlags = 0x2L;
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
            setViewModel((ImportYtViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable ImportYtViewModel ViewModel) {
        // Only stores the reference: it sets no dirty bit, sends no property notification and
        // requests no rebind, so nothing on screen follows the view model.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No slot is ever registered, so no change can be reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole pass; afterwards hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // bit 0: viewModel, bit 1: full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
