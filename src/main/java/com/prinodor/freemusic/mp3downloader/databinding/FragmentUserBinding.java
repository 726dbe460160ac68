/*
 * Abstract binding for the user layout: it keeps typed references to 23 views plus a UserViewModel
 * slot. The views are eleven btn…Link views, track-number text views for downloads, favorites and
 * history, three icons each for favorites and history, and name and photo views. Its static
 * inflate overloads pass R.layout.fragment_user to inflateInternal, and its bind overloads cast
 * the base bind result, so callers get this type back while the data binding runtime supplies the
 * concrete subclass.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.viewmodel.UserViewModel;
import com.prinodor.freemusic.mp3downloader.views.MediumBoldTextView;

public abstract class FragmentUserBinding extends ViewDataBinding {
  @NonNull
  public final View btnAboutLink;

  @NonNull
  public final View btnDownloadCountLink;

  @NonNull
  public final LinearLayout btnDownloadLink;

  @NonNull
  public final LinearLayout btnFavoriteLink;

  @NonNull
  public final View btnFeedbackLink;

  @NonNull
  public final LinearLayout btnHistoryLink;

  @NonNull
  public final View btnImportLink;

  @NonNull
  public final LinearLayout btnLoginLink;

  @NonNull
  public final View btnNoAdLink;

  @NonNull
  public final View btnRemoveAdLink;

  @NonNull
  public final View btnSettingsLink;

  @NonNull
  public final TextView downloadTrackNum;

  @NonNull
  public final ImageView favoriteIcon1;

  @NonNull
  public final ImageView favoriteIcon2;

  @NonNull
  public final ImageView favoriteIcon3;

  @NonNull
  public final TextView favoriteTrackNum;

  @NonNull
  public final ImageView historyIcon1;

  @NonNull
  public final ImageView historyIcon2;

  @NonNull
  public final ImageView historyIcon3;

  @NonNull
  public final TextView historyTrackNum;

  @NonNull
  public final MediumBoldTextView tvUserName;

  @NonNull
  public final ImageView userImagePhoto;

  @NonNull
  public final TextView userTextPhoto;

  @Bindable
  protected UserViewModel mViewModel;

  /**
   * The view parameters are positional and must arrive in this order; many share the type View,
   * LinearLayout, TextView or ImageView, so a swapped pair still compiles but wires the wrong view
   * to a field.
   */
  protected FragmentUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View btnAboutLink, View btnDownloadCountLink, LinearLayout btnDownloadLink,
      LinearLayout btnFavoriteLink, View btnFeedbackLink, LinearLayout btnHistoryLink,
      View btnImportLink, LinearLayout btnLoginLink, View btnNoAdLink, View btnRemoveAdLink,
      View btnSettingsLink, TextView downloadTrackNum, ImageView favoriteIcon1,
      ImageView favoriteIcon2, ImageView favoriteIcon3, TextView favoriteTrackNum,
      ImageView historyIcon1, ImageView historyIcon2, ImageView historyIcon3,
      TextView historyTrackNum, MediumBoldTextView tvUserName, ImageView userImagePhoto,
      TextView userTextPhoto) {
    // _localFieldCount is how many observable slots the subclass uses.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAboutLink = btnAboutLink;
    this.btnDownloadCountLink = btnDownloadCountLink;
    this.btnDownloadLink = btnDownloadLink;
    this.btnFavoriteLink = btnFavoriteLink;
    this.btnFeedbackLink = btnFeedbackLink;
    this.btnHistoryLink = btnHistoryLink;
    this.btnImportLink = btnImportLink;
    this.btnLoginLink = btnLoginLink;
    this.btnNoAdLink = btnNoAdLink;
    this.btnRemoveAdLink = btnRemoveAdLink;
    this.btnSettingsLink = btnSettingsLink;
    this.downloadTrackNum = downloadTrackNum;
    this.favoriteIcon1 = favoriteIcon1;
    this.favoriteIcon2 = favoriteIcon2;
    this.favoriteIcon3 = favoriteIcon3;
    this.favoriteTrackNum = favoriteTrackNum;
    this.historyIcon1 = historyIcon1;
    this.historyIcon2 = historyIcon2;
    this.historyIcon3 = historyIcon3;
    this.historyTrackNum = historyTrackNum;
    this.tvUserName = tvUserName;
    this.userImagePhoto = userImagePhoto;
    this.userTextPhoto = userTextPhoto;
  }

  /**
   * Implemented by the concrete subclass; getViewModel returns whatever it last stored in
   * mViewModel, or null before any call.
   */
  public abstract void setViewModel(@Nullable UserViewModel viewModel);

  @Nullable
  public UserViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Without a component argument the default component from DataBindingUtil is used.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentUserBinding>inflateInternal(inflater, R.layout.fragment_user, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root is created detached and the caller must attach getRoot()
    // itself.
    return ViewDataBinding.<FragmentUserBinding>inflateInternal(inflater, R.layout.fragment_user, null, false, component);
  }

  public static FragmentUserBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentUserBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated fragment_user layout for this cast to match.
    return (FragmentUserBinding)bind(component, view, R.layout.fragment_user);
  }
}
