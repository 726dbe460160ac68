/*
 * Declares the typed handle for the album search fragment layout, exposing the loading indicator,
 * the result list and the retry view as final fields next to a SearchAlbumViewModel slot filled by
 * a subclass. The static inflate and bind overloads all end in ViewDataBinding calls with
 * R.layout.fragment_search_album; those without a component argument pass DataBindingUtil's
 * default component. Callers use the returned instance's setViewModel to connect the model.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchAlbumViewModel;

/**
 * Generated Binding for layout "R.layout.fragment_search_album".
 */
public abstract class FragmentSearchAlbumBinding extends ViewDataBinding {

    // views
    @NonNull
    public final com.wang.avi.AVLoadingIndicatorView aviLoading;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @NonNull
    public final View retry;
    // variables
    @Bindable
    protected SearchAlbumViewModel mViewModel;

    /**
     * Stores the views in the order the subclass passes them; localFieldCount sets how many
     * observation slots ViewDataBinding keeps for this layout.
     */
    protected FragmentSearchAlbumBinding(@Nullable Object bindingComponent, @NonNull View root
            , int localFieldCount
            , com.wang.avi.AVLoadingIndicatorView aviLoading
            , androidx.recyclerview.widget.RecyclerView recyclerView
            , View retry
    ) {
        super(bindingComponent, root, localFieldCount);
        this.aviLoading = aviLoading;
        this.recyclerView = recyclerView;
        this.retry = retry;
    }

    /**
     * Left abstract so the subclass controls the dirty bit and rebind request that follow a new
     * model.
     */
    public abstract void setViewModel(@Nullable SearchAlbumViewModel ViewModel);

    @Nullable
    public SearchAlbumViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static FragmentSearchAlbumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards to the four-argument overload with the default component.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentSearchAlbumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentSearchAlbumBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.fragment_search_album, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentSearchAlbumBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentSearchAlbumBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Passes a null parent and false for attaching, so the root view comes back detached.
        return (FragmentSearchAlbumBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.fragment_search_album, null, false, bindingComponent);
    }

    @NonNull
    public static FragmentSearchAlbumBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentSearchAlbumBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Binds an existing view against the album search layout id and casts the result to this
        // type.
        return (FragmentSearchAlbumBinding) bind(bindingComponent, view, R.layout.fragment_search_album);
    }

}
