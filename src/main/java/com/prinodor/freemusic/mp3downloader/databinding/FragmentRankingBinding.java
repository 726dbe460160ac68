/*
 * Declares the typed handle for the ranking fragment layout: the loading indicator, the list and
 * the retry view as final fields, plus a view model slot that a subclass fills. Each static
 * inflate and bind method ends in a ViewDataBinding call with R.layout.fragment_ranking, and the
 * overloads without a component argument pass DataBindingUtil's default component. Callers get the
 * subclass instance back and then assign the view model through setViewModel.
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
import com.prinodor.freemusic.mp3downloader.viewmodel.RankingViewModel;

/**
 * Generated Binding for layout "R.layout.fragment_ranking".
 */
public abstract class FragmentRankingBinding extends ViewDataBinding {

    // views
    @NonNull
    public final com.wang.avi.AVLoadingIndicatorView aviLoading;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @NonNull
    public final View retry;
    // variables
    @Bindable
    protected RankingViewModel mViewModel;

    /**
     * Keeps the views the subclass located, in the order it passes them; localFieldCount tells
     * ViewDataBinding how many observation slots to reserve for this layout.
     */
    protected FragmentRankingBinding(@Nullable Object bindingComponent, @NonNull View root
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
     * Abstract so that each subclass decides which dirty bits a new model sets and whether it
     * requests a rebind.
     */
    public abstract void setViewModel(@Nullable RankingViewModel ViewModel);

    @Nullable
    public RankingViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static FragmentRankingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with the default component, so both paths
        // inflate the same layout id.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentRankingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentRankingBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ranking, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentRankingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentRankingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view to a container itself.
        return (FragmentRankingBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ranking, null, false, bindingComponent);
    }

    @NonNull
    public static FragmentRankingBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentRankingBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Binds an already inflated view by the ranking layout id and casts the result to this
        // type.
        return (FragmentRankingBinding) bind(bindingComponent, view, R.layout.fragment_ranking);
    }

}
