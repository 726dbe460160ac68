/*
 * Abstract binding for the singer-detail layout: it holds a loading indicator, a RecyclerView, a
 * retry view and a SearchResultViewModel slot. Its static inflate and bind methods create or
 * attach a concrete subclass through the data binding runtime. Every inflate overload ends in
 * inflateInternal with R.layout.fragment_singer_detail, and every bind overload casts the base
 * bind result for that layout, so callers get a typed binding without naming the implementation
 * class.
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
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchResultViewModel;

public abstract class FragmentSingerDetailBinding extends ViewDataBinding {
  @NonNull
  public final AVLoadingIndicatorView aviLoading;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View retry;

  @Bindable
  protected SearchResultViewModel mViewModel;

  /**
   * _localFieldCount tells the base class how many observable slots the subclass will register.
   */
  protected FragmentSingerDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AVLoadingIndicatorView aviLoading, RecyclerView recyclerView, View retry) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aviLoading = aviLoading;
    this.recyclerView = recyclerView;
    this.retry = retry;
  }

  public abstract void setViewModel(@Nullable SearchResultViewModel viewModel);

  @Nullable
  public SearchResultViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentSingerDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Overloads without a component fall back to the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSingerDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSingerDetailBinding>inflateInternal(inflater, R.layout.fragment_singer_detail, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSingerDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSingerDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent the view is inflated detached, so the caller must add getRoot() to a
    // container itself.
    return ViewDataBinding.<FragmentSingerDetailBinding>inflateInternal(inflater, R.layout.fragment_singer_detail, null, false, component);
  }

  public static FragmentSingerDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSingerDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated fragment_singer_detail layout for this cast to
    // match.
    return (FragmentSingerDetailBinding)bind(component, view, R.layout.fragment_singer_detail);
  }
}
