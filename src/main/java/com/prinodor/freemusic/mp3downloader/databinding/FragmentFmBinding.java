/*
 * Declares the binding type for the FM screen. It has seven public view fields set once by the
 * constructor and a bindable view model field that getViewModel reads and the subclass writes
 * through setViewModel. Static factories for the fragment_fm layout complete it. The factories
 * without a component delegate to the deprecated overloads, which inflate or attach the layout
 * through ViewDataBinding and return the subclass instance.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.viewmodel.FMViewModel;

/**
 * Holds the playlist tabs, the cover, title and player buttons of fragment_fm, and the
 * FMViewModel variable. The subclass observes the loading and error flags.
 */
public abstract class FragmentFmBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivCover;
    @NonNull
    public final View nextButton;
    @NonNull
    public final ImageView playButton;
    @NonNull
    public final View prevButton;
    @NonNull
    public final View retry;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final TextView title;

    /**
     * Marked bindable so that a change can be announced under the viewModel property id; the
     * subclass both writes it and announces it.
     */
    @Bindable
    protected FMViewModel mViewModel;

    /**
     * The views arrive already found and cast by the subclass. playButton and ivCover are typed as
     * ImageView, so callers can set images without a cast.
     */
    protected FragmentFmBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView ivCover, View nextButton, ImageView playButton, View prevButton, View retry,
        TabLayout tabLayout, TextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivCover = ivCover;
        this.nextButton = nextButton;
        this.playButton = playButton;
        this.prevButton = prevButton;
        this.retry = retry;
        this.tabLayout = tabLayout;
        this.title = title;
    }

    /**
     * Left to the subclass because storing the model must also mark it dirty and schedule a
     * rebind.
     */
    public abstract void setViewModel(@Nullable FMViewModel viewModel);

    @Nullable
    public FMViewModel getViewModel() {
        // Null until setViewModel runs, or after it is given null.
        return mViewModel;
    }

    @NonNull
    public static FragmentFmBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentFmBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout id picks the concrete binding, so it must be fragment_fm for the cast to this
        // type to hold.
        return ViewDataBinding.<FragmentFmBinding>inflateInternal(inflater, R.layout.fragment_fm, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentFmBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentFmBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflated unattached; the caller places the root in a hierarchy.
        return ViewDataBinding.<FragmentFmBinding>inflateInternal(inflater, R.layout.fragment_fm, null, false, component);
    }
    /**
     * The view must be the root of a fragment_fm layout for the casts in the subclass to hold.
     */
    public static FragmentFmBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentFmBinding bind(@NonNull View view, @Nullable Object component) {
        // Builds the binding over a tree that is already inflated instead of inflating one.
        return (FragmentFmBinding)bind(component, view, R.layout.fragment_fm);
    }
}
