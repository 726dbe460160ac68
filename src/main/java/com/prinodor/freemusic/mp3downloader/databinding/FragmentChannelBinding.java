/*
 * Gives the fragment_channel layout a typed binding. The list and the retry view are set once from
 * the subclass's constructor arguments. The ChannelViewModel is kept in a protected field that
 * only the subclass writes. Every inflate and bind overload hands R.layout.fragment_channel to
 * ViewDataBinding, which uses that id to build the concrete binding, and the overloads without a
 * component use DataBindingUtil's default one.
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
import com.prinodor.freemusic.mp3downloader.viewmodel.ChannelViewModel;

/**
 * Holds the list and the retry view of fragment_channel and the ChannelViewModel variable. The subclass
 * observes the loading and error flags and shows the matching views.
 */
public abstract class FragmentChannelBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final View retry;

    @Bindable
    protected ChannelViewModel mViewModel;

    /**
     * _localFieldCount tells ViewDataBinding how many observable slots the subclass registers; the
     * two views come from its bindings array.
     */
    protected FragmentChannelBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RecyclerView recyclerView, View retry) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
        this.retry = retry;
    }

    /**
     * Left abstract so the implementation can set its dirty bit and request a rebind as well as
     * store the value.
     */
    public abstract void setViewModel(@Nullable ChannelViewModel viewModel);

    @Nullable
    public ChannelViewModel getViewModel() {
        // Returns null until a view model has been set.
        return mViewModel;
    }

    @NonNull
    public static FragmentChannelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentChannelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is false, root is used only for layout parameters and the view is not
        // added to it.
        return ViewDataBinding.<FragmentChannelBinding>inflateInternal(inflater, R.layout.fragment_channel, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentChannelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentChannelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent, so no layout parameters come from one.
        return ViewDataBinding.<FragmentChannelBinding>inflateInternal(inflater, R.layout.fragment_channel, null, false, component);
    }
    /**
     * The view must be the root of a fragment_channel layout for the casts in the subclass to hold.
     */
    public static FragmentChannelBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentChannelBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentChannelBinding)bind(component, view, R.layout.fragment_channel);
    }
}
