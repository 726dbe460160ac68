/*
 * Gives typed access to the views of the YouTube import screen and to its ImportYtViewModel
 * variable. Every inflate and bind overload ends in a ViewDataBinding call with
 * R.layout.fragment_import_youtube, and the subclass builds the binding by passing each found view
 * into the constructor. Fields are set once at construction, so callers can read them as soon as
 * inflate or bind returns.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.viewmodel.ImportYtViewModel;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Holds the web view, the loading indicator and the playlist panel of fragment_import_youtube
 * and the ImportYtViewModel variable. The fragment switches between them itself.
 */
public abstract class FragmentImportYoutubeBinding extends ViewDataBinding {
    @NonNull
    public final AVLoadingIndicatorView aviLoading;
    @NonNull
    public final View cancel;
    @NonNull
    public final View changeAccount;
    @NonNull
    public final View confirm;
    @NonNull
    public final View controlPanel;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final View selectAll;
    @NonNull
    public final WebView webView;

    @Bindable
    protected ImportYtViewModel mViewModel;

    /**
     * Views arrive in parameter order, which the subclass fills from its binding slots: aviLoading
     * from slot 8 and webView from slot 1, for example. The subclass passes 0 as _localFieldCount
     * because it observes nothing.
     */
    protected FragmentImportYoutubeBinding(Object _bindingComponent, View _root, int _localFieldCount,
        AVLoadingIndicatorView aviLoading, View cancel, View changeAccount, View confirm,
        View controlPanel, RecyclerView recyclerView, View selectAll, WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.aviLoading = aviLoading;
        this.cancel = cancel;
        this.changeAccount = changeAccount;
        this.confirm = confirm;
        this.controlPanel = controlPanel;
        this.recyclerView = recyclerView;
        this.selectAll = selectAll;
        this.webView = webView;
    }

    /**
     * In the subclass this only stores the value, so a new view model changes no view.
     */
    public abstract void setViewModel(@Nullable ImportYtViewModel viewModel);

    @Nullable
    public ImportYtViewModel getViewModel() {
        // Null until setViewModel has been called.
        return mViewModel;
    }

    /**
     * With attachToRoot false, root only supplies layout params and the view is not added to it.
     */
    @NonNull
    public static FragmentImportYoutubeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards to the overload below with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentImportYoutubeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates the layout and binds its views; with attachToRoot true the inflated view is
        // also added to root.
        return ViewDataBinding.<FragmentImportYoutubeBinding>inflateInternal(inflater, R.layout.fragment_import_youtube, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentImportYoutubeBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, through the overload below.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentImportYoutubeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // A null parent means the returned root gets no layout params from a container.
        return ViewDataBinding.<FragmentImportYoutubeBinding>inflateInternal(inflater, R.layout.fragment_import_youtube, null, false, component);
    }
    /**
     * The view must be the root of a fragment_import_youtube layout for the casts in the subclass to hold.
     */
    public static FragmentImportYoutubeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentImportYoutubeBinding bind(@NonNull View view, @Nullable Object component) {
        // ViewDataBinding.bind looks up the binding for this layout id; the cast holds when the
        // view was inflated from fragment_import_youtube.
        return (FragmentImportYoutubeBinding)bind(component, view, R.layout.fragment_import_youtube);
    }
}
