/*
 * Gives the fragment_edit_playlsit layout a typed binding. Five views come in once through the
 * constructor as public final fields, and the EditPlaylistViewModel is held in a protected field
 * written by the subclass. The static inflate and bind overloads all hand
 * R.layout.fragment_edit_playlsit to ViewDataBinding, which uses that id to pick the concrete
 * binding. Overloads without a component use DataBindingUtil's default one.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.viewmodel.EditPlaylistViewModel;

/**
 * Holds the playlist list and the action views of fragment_edit_playlsit and the
 * EditPlaylistViewModel variable. The fragment drives every view itself.
 */
public abstract class FragmentEditPlaylsitBinding extends ViewDataBinding {
    /**
     * Assigned once from the constructor and final afterwards, like the other view fields.
     */
    @NonNull
    public final View confirmSort;
    @NonNull
    public final View ivDelete;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final View tvCancel;
    @NonNull
    public final View tvSelectAll;

    /**
     * Filled by the subclass's setViewModel; null until then.
     */
    @Bindable
    protected EditPlaylistViewModel mViewModel;

    /**
     * The subclass passes its mapped views in this parameter order, so adding a view changes both
     * this signature and the subclass.
     */
    protected FragmentEditPlaylsitBinding(Object _bindingComponent, View _root, int _localFieldCount,
        View confirmSort, View ivDelete, RecyclerView recyclerView, View tvCancel,
        View tvSelectAll) {
        super(_bindingComponent, _root, _localFieldCount);
        this.confirmSort = confirmSort;
        this.ivDelete = ivDelete;
        this.recyclerView = recyclerView;
        this.tvCancel = tvCancel;
        this.tvSelectAll = tvSelectAll;
    }

    /**
     * Abstract, so each implementation decides whether setting the view model also schedules a
     * rebind.
     */
    public abstract void setViewModel(@Nullable EditPlaylistViewModel viewModel);

    @Nullable
    public EditPlaylistViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static FragmentEditPlaylsitBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // The default component comes from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentEditPlaylsitBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // If attachToRoot is false, root only provides layout parameters and the caller must add
        // the view itself.
        return ViewDataBinding.<FragmentEditPlaylsitBinding>inflateInternal(inflater, R.layout.fragment_edit_playlsit, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentEditPlaylsitBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentEditPlaylsitBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflated without a parent, so the root gets no layout parameters from one.
        return ViewDataBinding.<FragmentEditPlaylsitBinding>inflateInternal(inflater, R.layout.fragment_edit_playlsit, null, false, component);
    }
    /**
     * The view must be the root of a fragment_edit_playlsit layout for the casts in the subclass to hold.
     */
    public static FragmentEditPlaylsitBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentEditPlaylsitBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast is valid only when the view's root came from fragment_edit_playlsit.
        return (FragmentEditPlaylsitBinding)bind(component, view, R.layout.fragment_edit_playlsit);
    }
}
