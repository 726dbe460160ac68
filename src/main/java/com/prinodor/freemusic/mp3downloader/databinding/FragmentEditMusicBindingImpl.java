/*
 * Wraps fragment_edit_music without binding any expression. The constructor maps eight slots, the
 * tagged root in 0 and seven views by id in 1 to 7, and passes them to the base class.
 * setViewModel only stores the value, onFieldChange never asks for a rebind, and executeBindings
 * just clears mDirtyFlags. As a result hasPendingBindings reports true only until the first pass
 * has run.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.viewmodel.EditMusicViewModel;

/**
 * Binds nothing: the fragment sets the listeners and the visibility of every view, and shows
 * its own loading dialog.
 */
public class FragmentEditMusicBindingImpl extends FragmentEditMusicBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Every slot from 1 to 7 must be listed here, or mapBindings leaves it null and the
        // constructor passes null for that view.
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the tagged root; every other view is found by its id.
        sViewsWithIds.put(R.id.tv_selectAll, 1);
        sViewsWithIds.put(R.id.tv_cancel, 2);
        sViewsWithIds.put(R.id.recyclerView, 3);
        sViewsWithIds.put(R.id.iv_addPlaylist, 4);
        sViewsWithIds.put(R.id.iv_addFavorite, 5);
        sViewsWithIds.put(R.id.iv_delete, 6);
        sViewsWithIds.put(R.id.confirm_sort, 7);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public FragmentEditMusicBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root plus the seven views in the table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    /**
     * Example of the slot order: confirmSort comes from slot 7, ivAddFavorite 5, ivAddPlaylist 4,
     * ivDelete 6, the list 3, tvCancel 2 and tvSelectAll 1.
     */
    private FragmentEditMusicBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Nothing is observed, so the local field count is 0.
        super(bindingComponent, root, 0
            , (View) bindings[7]
            , (View) bindings[5]
            , (View) bindings[4]
            , (View) bindings[6]
            , (RecyclerView) bindings[3]
            , (View) bindings[2]
            , (View) bindings[1]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Only the root had a binding tag; the others were found by id.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 makes hasPendingBindings true until the scheduled pass clears it.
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
            setViewModel((EditMusicViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable EditMusicViewModel ViewModel) {
        // Sets no dirty bit and requests no rebind, so a new view model changes no view.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are registered, so no change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Zeroing the flags is the whole pass; afterwards hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // bit 0: viewModel, bit 1: full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
