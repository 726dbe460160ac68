/*
 * Abstract binding for the fragment_mp3_more layout: it holds the loading indicator, the recycler
 * view, the retry view and the bound MP3MoreViewModel. Every inflate overload resolves to
 * inflateInternal with R.layout.fragment_mp3_more, and the overloads without a component fall back
 * to DataBindingUtil.getDefaultComponent(). bind wraps an inflated view.
 * FragmentMp3MoreBindingImpl in this document extends the class and supplies the view fields and
 * setViewModel.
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

import com.wang.avi.AVLoadingIndicatorView;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.viewmodel.MP3MoreViewModel;

public abstract class FragmentMp3MoreBinding extends ViewDataBinding {
    @NonNull
    public final AVLoadingIndicatorView aviLoading;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final View retry;

    @Bindable
    protected MP3MoreViewModel mViewModel;

    /**
     * _localFieldCount is forwarded to ViewDataBinding as the number of observable slots; the
     * subclass passes 2 for isLoading and isError.
     */
    protected FragmentMp3MoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
        AVLoadingIndicatorView aviLoading, RecyclerView recyclerView, View retry) {
        super(_bindingComponent, _root, _localFieldCount);
        this.aviLoading = aviLoading;
        this.recyclerView = recyclerView;
        this.retry = retry;
    }

    public abstract void setViewModel(@Nullable MP3MoreViewModel viewModel);

    @Nullable
    public MP3MoreViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static FragmentMp3MoreBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Passing a parent with attachToRoot false gives the root correct layout params without
        // adding it to the parent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentMp3MoreBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentMp3MoreBinding>inflateInternal(inflater, R.layout.fragment_mp3_more, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentMp3MoreBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the returned root is detached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentMp3MoreBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<FragmentMp3MoreBinding>inflateInternal(inflater, R.layout.fragment_mp3_more, null, false, component);
    }
    public static FragmentMp3MoreBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentMp3MoreBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of a fragment_mp3_more layout, or the cast from the generic
        // bind fails.
        return (FragmentMp3MoreBinding)bind(component, view, R.layout.fragment_mp3_more);
    }
}
