/*
 * Gives the fragment_edit_music layout a typed binding. Seven views are exposed as public final
 * fields, filled once from the subclass's constructor arguments, and the EditMusicViewModel is
 * kept in a protected field. The static inflate and bind factories all pass
 * R.layout.fragment_edit_music to ViewDataBinding, which chooses the concrete binding from that
 * id. The overloads that take no component supply DataBindingUtil's default one.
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
import com.prinodor.freemusic.mp3downloader.viewmodel.EditMusicViewModel;

/**
 * Holds the song list and the action views of fragment_edit_music and the EditMusicViewModel
 * variable. The fragment drives every view itself.
 */
public abstract class FragmentEditMusicBinding extends ViewDataBinding {
    /**
     * Like the other view fields, it is set once in the constructor and never reassigned.
     */
    @NonNull
    public final View confirmSort;
    @NonNull
    public final View ivAddFavorite;
    @NonNull
    public final View ivAddPlaylist;
    @NonNull
    public final View ivDelete;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final View tvCancel;
    @NonNull
    public final View tvSelectAll;

    /**
     * Written by the subclass's setViewModel; no binding pass in the subclass reads it.
     */
    @Bindable
    protected EditMusicViewModel mViewModel;

    /**
     * The parameter order here is what the subclass must follow when it passes array slots, so
     * adding a view means changing this signature and the subclass's slot table together.
     */
    protected FragmentEditMusicBinding(Object _bindingComponent, View _root, int _localFieldCount,
        View confirmSort, View ivAddFavorite, View ivAddPlaylist, View ivDelete,
        RecyclerView recyclerView, View tvCancel, View tvSelectAll) {
        super(_bindingComponent, _root, _localFieldCount);
        this.confirmSort = confirmSort;
        this.ivAddFavorite = ivAddFavorite;
        this.ivAddPlaylist = ivAddPlaylist;
        this.ivDelete = ivDelete;
        this.recyclerView = recyclerView;
        this.tvCancel = tvCancel;
        this.tvSelectAll = tvSelectAll;
    }

    /**
     * The subclass only stores the value; no rebind follows.
     */
    public abstract void setViewModel(@Nullable EditMusicViewModel viewModel);

    @Nullable
    public EditMusicViewModel getViewModel() {
        // Null until a view model is set.
        return mViewModel;
    }

    @NonNull
    public static FragmentEditMusicBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentEditMusicBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, root provides only layout parameters and the view is not added
        // to it.
        return ViewDataBinding.<FragmentEditMusicBinding>inflateInternal(inflater, R.layout.fragment_edit_music, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentEditMusicBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentEditMusicBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // No parent is given, so no layout parameters come from one.
        return ViewDataBinding.<FragmentEditMusicBinding>inflateInternal(inflater, R.layout.fragment_edit_music, null, false, component);
    }
    /**
     * The view must be the root of a fragment_edit_music layout for the casts in the subclass to hold.
     */
    public static FragmentEditMusicBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentEditMusicBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only if ViewDataBinding built a binding for fragment_edit_music from this
        // view.
        return (FragmentEditMusicBinding)bind(component, view, R.layout.fragment_edit_music);
    }
}
