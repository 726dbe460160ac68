/*
 * Fills the feedback binding's view fields from the inflated tree and keeps only a dirty flag,
 * since nothing in the layout is bound to data. The constructor maps five slots, clears the root's
 * layout tag, attaches the binding to the root and schedules one pass. That pass only resets the
 * flag, after which hasPendingBindings reports false until invalidateAll runs again.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.prinodor.freemusic.mp3downloader.R;

/**
 * Binds nothing: the layout has no variable, and the fragment drives the send button.
 */
public class FragmentFeedbackBindingImpl extends FragmentFeedbackBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot numbers must match the indexes read by the private constructor, where they are
        // passed to the parent in reverse order.
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the tagged root; every other view is found by its id.
        sViewsWithIds.put(R.id.tv_title, 1);
        sViewsWithIds.put(R.id.et_suggestion, 2);
        sViewsWithIds.put(R.id.et_contact, 3);
        sViewsWithIds.put(R.id.btn_send, 4);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public FragmentFeedbackBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots: the root plus the four ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast must agree with the view type declared in the layout; a mismatch throws
     * ClassCastException here.
     */
    private FragmentFeedbackBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Nothing is observed, so the local field count is 0.
        super(bindingComponent, root, 0
            , (View) bindings[4]
            , (EditText) bindings[3]
            , (EditText) bindings[2]
            , (View) bindings[1]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag this class uses.
                mDirtyFlags = 0x1L;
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

    /**
     * Returning false for every id tells the caller that no variable was taken.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variable.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting the flag is all a pass does, so hasPendingBindings reports false
            // afterwards.
            mDirtyFlags = 0;
        }
    }
    // bit 0: full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
