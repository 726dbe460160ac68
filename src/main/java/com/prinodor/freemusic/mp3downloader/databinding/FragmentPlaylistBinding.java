/*
 * Abstract binding for the fragment_playlist layout. It exposes two LinearLayout fields and a
 * Button whose names suggest actions, a sticky header view and a recycler view, together with the
 * bound MyPlaylistsViewModel. Each inflate overload ends in inflateInternal with
 * R.layout.fragment_playlist, the overloads without a component use
 * DataBindingUtil.getDefaultComponent(), and bind wraps a view that is already inflated. The
 * subclass must implement setViewModel and pass the five views into the constructor.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.viewmodel.MyPlaylistsViewModel;

public abstract class FragmentPlaylistBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout btnDownload;
    @NonNull
    public final Button btnImportData;
    @NonNull
    public final LinearLayout btnLocalMusic;
    /**
     * This is typed only as View, so only View methods are available through the field without a
     * cast.
     */
    @NonNull
    public final View layoutStickyHeader;
    @NonNull
    public final RecyclerView recyclerView;

    @Bindable
    protected MyPlaylistsViewModel mViewModel;

    /**
     * The views are final and must be passed in the order the fields are declared.
     * _localFieldCount is forwarded to ViewDataBinding unchanged.
     */
    protected FragmentPlaylistBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout btnDownload, Button btnImportData, LinearLayout btnLocalMusic,
        View layoutStickyHeader, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnDownload = btnDownload;
        this.btnImportData = btnImportData;
        this.btnLocalMusic = btnLocalMusic;
        this.layoutStickyHeader = layoutStickyHeader;
        this.recyclerView = recyclerView;
    }

    public abstract void setViewModel(@Nullable MyPlaylistsViewModel viewModel);

    @Nullable
    public MyPlaylistsViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static FragmentPlaylistBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // A non-null root supplies layout params, and attachToRoot decides whether the inflated
        // view is added to it.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentPlaylistBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentPlaylistBinding>inflateInternal(inflater, R.layout.fragment_playlist, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentPlaylistBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // With a null parent and attachToRoot false, the returned root stays detached.
        return ViewDataBinding.<FragmentPlaylistBinding>inflateInternal(inflater, R.layout.fragment_playlist, null, false, component);
    }
    public static FragmentPlaylistBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentPlaylistBinding bind(@NonNull View view, @Nullable Object component) {
        // Succeeds only when the view is the root of a fragment_playlist layout, because of the
        // cast.
        return (FragmentPlaylistBinding)bind(component, view, R.layout.fragment_playlist);
    }
}
