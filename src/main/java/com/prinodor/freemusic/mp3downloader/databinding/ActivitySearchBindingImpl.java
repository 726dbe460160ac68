/*
 * Concrete binding for activity_search: it locates all 15 views with mapBindings, casts them into
 * the superclass fields, and runs a binding pass that binds nothing. The only state is
 * mDirtyFlags, with a single bit. invalidateAll sets that bit and schedules a pass with
 * requestRebind; executeBindings clears it; hasPendingBindings reports it.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.R;

/**
 * Binds nothing: the layout has no variable, and SearchActivity drives every view. Reached
 * through DataBindingUtil.setContentView, which binds the root added to the content view.
 */
public class ActivitySearchBindingImpl extends ActivitySearchBinding {

    /**
     * The layout includes no other binding layouts, so there is no include table.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The slot numbers here must match the bindings indexes cast in the constructor; for
        // example, et_search goes to slot 3, which is cast to EditText.
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the tagged root; every other view is found by its id.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.searchIcon, 2);
        sViewsWithIds.put(R.id.et_search, 3);
        sViewsWithIds.put(R.id.ib_deleteEdit, 4);
        sViewsWithIds.put(R.id.tv_cancel, 5);
        sViewsWithIds.put(R.id.tabLayout, 6);
        sViewsWithIds.put(R.id.viewPager, 7);
        sViewsWithIds.put(R.id.fastSearch, 8);
        sViewsWithIds.put(R.id.ll_historySearch, 9);
        sViewsWithIds.put(R.id.ib_deleteHistorySearch, 10);
        sViewsWithIds.put(R.id.fbl_historyTag, 11);
        sViewsWithIds.put(R.id.ll_hotSearch, 12);
        sViewsWithIds.put(R.id.fbl_hotTag, 13);
        sViewsWithIds.put(R.id.rv_searchSuggestions, 14);
    }
    /**
     * The root of the layout, kept so its binding tag can be cleared.
     */
    @NonNull
    private final CoordinatorLayout mboundView0;

    public ActivitySearchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 slots is the root at slot 0 plus the 14 views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActivitySearchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Nothing is observed, so the local field count is 0.
        super(bindingComponent, root, 0
            , (EditText) bindings[3]
            , (ViewSwitcher) bindings[8]
            , (FlexboxLayout) bindings[11]
            , (FlexboxLayout) bindings[13]
            , (ImageButton) bindings[4]
            , (ImageButton) bindings[10]
            , (LinearLayout) bindings[9]
            , (LinearLayout) bindings[12]
            , (RecyclerView) bindings[14]
            , (ImageView) bindings[2]
            , (TabLayout) bindings[6]
            , (Toolbar) bindings[1]
            , (TextView) bindings[5]
            , (ViewPager) bindings[7]
            );
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        // Clears the "layout/activity_search_0" tag now that the root has been bound.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so that later lookups of the root's binding find
        // it.
        setRootTag(root);
        // Schedules the first pass, so hasPendingBindings stays true until it runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The bit is assigned rather than ORed in, because it is the only bit there is.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock that invalidateAll and executeBindings use, so a set
        // or clear in progress is never half-seen.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variable.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is ever registered, so no change can mark a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clears under the lock so it cannot interleave with invalidateAll setting the bit.
        synchronized(this) {
            // Nothing is bound here. The pass only clears the pending state that
            // hasPendingBindings reports.
            mDirtyFlags = 0;
        }
    }
    // bit 0: full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
