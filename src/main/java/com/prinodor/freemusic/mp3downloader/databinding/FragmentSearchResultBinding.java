/*
 * Declares the typed handle for the search result fragment layout: final fields for the loading
 * indicator, the result list and the retry view, and a SearchResultViewModel slot that a subclass
 * fills. All inflate and bind overloads reach ViewDataBinding with
 * R.layout.fragment_search_result, and the ones without a component argument pass
 * DataBindingUtil's default component. The caller receives the subclass instance and connects the
 * model through setViewModel.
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
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchResultViewModel;

/**
 * Generated Binding for layout "R.layout.fragment_search_result".
 */
public abstract class FragmentSearchResultBinding extends ViewDataBinding {

    // views
    @NonNull
    public final com.wang.avi.AVLoadingIndicatorView aviLoading;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @NonNull
    public final View retry;
    // variables
    @Bindable
    protected SearchResultViewModel mViewModel;

    /**
     * Assigns the views in the order given by the subclass; localFieldCount fixes the number of
     * observation slots ViewDataBinding reserves.
     */
    protected FragmentSearchResultBinding(@Nullable Object bindingComponent, @NonNull View root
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
     * Abstract because the subclass decides how a new model marks dirty bits and triggers a
     * rebind.
     */
    public abstract void setViewModel(@Nullable SearchResultViewModel ViewModel);

    @Nullable
    public SearchResultViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static FragmentSearchResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the default component and defers to the four-argument overload.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentSearchResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentSearchResultBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.fragment_search_result, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentSearchResultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentSearchResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Uses no parent and does not attach, leaving the caller to place the returned root view.
        return (FragmentSearchResultBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.fragment_search_result, null, false, bindingComponent);
    }

    @NonNull
    public static FragmentSearchResultBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentSearchResultBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Binds an already inflated view against the search result layout id and casts the result
        // to this type.
        return (FragmentSearchResultBinding) bind(bindingComponent, view, R.layout.fragment_search_result);
    }

}
