/*
 * Binds a fragment_local_music layout to its loading indicator, tab strip and pager, and holds the
 * LocalMusicViewModel that the layout reads. Callers get an instance through one of the static
 * inflate or bind methods, which all pass the layout id to ViewDataBinding, and then hand over the
 * view model through setViewModel.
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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.viewmodel.LocalMusicViewModel;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Holds the views of fragment_local_music and the LocalMusicViewModel variable. The subclass
 * shows the indicator or the pager from the view model's isLoading.
 */
public abstract class FragmentLocalMusicBinding extends ViewDataBinding {
    @NonNull
    public final AVLoadingIndicatorView aviLoading;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final ViewPager viewPager;

    @Bindable
    protected LocalMusicViewModel mViewModel;

    /**
     * The three views come from the inflated layout; the superclass keeps the root and the count
     * of local fields it observes.
     */
    protected FragmentLocalMusicBinding(Object _bindingComponent, View _root, int _localFieldCount,
        AVLoadingIndicatorView aviLoading, TabLayout tabLayout, ViewPager viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.aviLoading = aviLoading;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    public abstract void setViewModel(@Nullable LocalMusicViewModel viewModel);

    @Nullable
    public LocalMusicViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static FragmentLocalMusicBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil.getDefaultComponent returns null unless the app has set a default
        // component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentLocalMusicBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false and a non-null root, the root only supplies layout params and
        // the caller must add the view itself.
        return ViewDataBinding.<FragmentLocalMusicBinding>inflateInternal(inflater, R.layout.fragment_local_music, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentLocalMusicBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentLocalMusicBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // With no parent the root view gets no layout params, so the caller must attach it and
        // supply them.
        return ViewDataBinding.<FragmentLocalMusicBinding>inflateInternal(inflater, R.layout.fragment_local_music, null, false, component);
    }
    /**
     * The view must be the root of a fragment_local_music layout for the casts in the subclass to hold.
     */
    public static FragmentLocalMusicBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentLocalMusicBinding bind(@NonNull View view, @Nullable Object component) {
        // Builds the binding over an already inflated view rather than inflating a new one.
        return (FragmentLocalMusicBinding)bind(component, view, R.layout.fragment_local_music);
    }
}
