/*
 * Builds the account tab: links to the favorite and history playlists, downloads, import,
 * settings, about and feedback, rewarded-ad dialogs, and Google sign-in. Sign-in starts a Google
 * intent with request code 999 and hands the ID token to UserViewModel.googleLogin. A loading
 * dialog follows the view model's registering flag; when it closes, the login UI and playlist
 * observers are renewed and an EventBus refresh is posted. observeData syncs playlists with the
 * back end based on the stored playlist version, and publishes the favorite playlist id in a
 * static field. Storage permission gates both the downloaded-count observer and the Downloads
 * screen.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.ad.RewardedAdDialog;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentUserBinding;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.GuideOpenSettingDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.LoadingDialog;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;
import com.prinodor.freemusic.mp3downloader.utils.PlaylistUtils;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.UserViewModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

public class UserFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {
    /**
     * Static, so other code can read the favorite id without this fragment. It is empty until the
     * favorite observer delivers a non-null entity, and is updated on each such delivery.
     */
    public static String sFavoritePlaylistId = "";
    /**
     * Static flag marking that a sign-out happened. updateLoginUI acts on it once, re-observing
     * data and posting a refresh, then clears it.
     */
    public static boolean sHasSignOut = false;
    /**
     * Request code for the storage permission request started in onClickDownloadLink.
     */
    private static final int WRITE_EXTERNAL_STORAGE = 0;
    private FragmentUserBinding mBinding;
    private OnlinePlaylistEntity mFavoritePlaylist;
    private OnlinePlaylistEntity mHistoryPlaylist;
    private UserViewModel mViewModel;
    private TextView mTv_downloadCount;
    private ImageView mIv_updateRedPoint;
    /**
     * Created in observeLoginStatus during onCreateView. onLogin, handleSignInResult and the
     * registering observer all assume it already exists.
     */
    private AlertDialog mLoadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_user, container, false);
        mViewModel = ViewModelProviders.of(this).get(UserViewModel.class);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);
        // The red point and the count text sit inside the included link layouts, so they are found
        // through those views.
        mIv_updateRedPoint = mBinding.btnAboutLink.findViewById(R.id.iv_updateRedPoint);
        mTv_downloadCount = mBinding.btnDownloadCountLink.findViewById(R.id.tv_download_count);
        // Clicks do nothing until the playlist observer has delivered a favorite playlist; the
        // history link below works the same way.
        mBinding.btnFavoriteLink.setOnClickListener(v -> {
            if (mFavoritePlaylist != null) {
                NavigationHelper.openPlaylist(getContext(), CommonActivity.FLAG_FAVORITE_PLAYLIST_DETAIL, mFavoritePlaylist.getPlaylistId());
            }
        });
        mBinding.btnHistoryLink.setOnClickListener(v -> {
            if (mHistoryPlaylist != null) {
                NavigationHelper.openPlaylist(getContext(), CommonActivity.FLAG_HISTORY_PLAYLIST_DETAIL, mHistoryPlaylist.getPlaylistId());
            }
        });
        mBinding.btnImportLink.setOnClickListener(v -> onClickImportLink());
        mBinding.btnDownloadLink.setOnClickListener(v -> onClickDownloadLink());
        mBinding.btnSettingsLink.setOnClickListener(v -> NavigationHelper.openCommonActivity(getContext(), CommonActivity.FLAG_SETTINGS));
        mBinding.btnAboutLink.setOnClickListener(v -> NavigationHelper.openCommonActivity(getContext(), CommonActivity.FLAG_ABOUT));
        mBinding.btnFeedbackLink.setOnClickListener(v -> NavigationHelper.openCommonActivity(getContext(), CommonActivity.FLAG_FEEDBACK));
        mBinding.btnLoginLink.setOnClickListener(v -> onLogin());
        mBinding.btnDownloadCountLink.setOnClickListener(v -> getMoreDownloadCount());
        mBinding.btnRemoveAdLink.setOnClickListener(v -> removeAd());
        // observeLoginStatus creates mLoadingDialog here, before the view is returned, so it
        // exists before any click can reach onLogin.
        observeData();
        updateLoginUI();
        observeLoginStatus();
        return mBinding.getRoot();
    }

    private void removeAd() {
        new RewardedAdDialog(getContext(), RewardedAdDialog.Type.REMOVE_AD).show();
    }

    private void getMoreDownloadCount() {
        new RewardedAdDialog(getContext(), RewardedAdDialog.Type.GET_MORE_FREE_COUNT).show();
    }

    /**
     * Reads the cached display name and photo URL from prefs. An empty BasicApp.sLoginUserId is
     * treated as signed out.
     */
    private void updateLoginUI() {
        String userDisplayName = PrefsUtils.getString("key_login_user_display_name", "");
        String userPhotoUrl = PrefsUtils.getString("key_login_user_photo_url", "");
        if (BasicApp.sLoginUserId.isEmpty()) {
            // If user didn't sign in, check if it had signed out
            mBinding.tvUserName.setText(getString(R.string.sign_in));
            mBinding.userTextPhoto.setVisibility(View.INVISIBLE);
            mBinding.userImagePhoto.setImageDrawable(null);

            // The flag makes this branch run once per sign-out, even though onResume calls
            // updateLoginUI each time the tab returns.
            if (sHasSignOut) {
                // From logged in to sign out state

                // Sign out, observe server playlist
                observeData();
                // Refresh playlist
                EventBus.getDefault().post(new MessageEvent("playlist_fragment_login_refresh"));
                sHasSignOut = false;
            }

        } else {
            // Login success
            try {
                mBinding.tvUserName.setText(userDisplayName);
                if (userPhotoUrl.isEmpty()) {
                    // Uses the first character of the name as a text avatar, so "Alice" shows "A".
                    // An empty name makes substring throw; the catch below logs it and leaves the
                    // text avatar unchanged.
                    String tvUserPhoto = userDisplayName.substring(0, 1);
                    mBinding.userTextPhoto.setText(tvUserPhoto);
                    mBinding.userTextPhoto.setVisibility(View.VISIBLE);
                } else {
                    Picasso.get().load(userPhotoUrl).into(mBinding.userImagePhoto);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The loading dialog follows the registering flag. On false, the refresh steps run only if the
     * dialog was showing. A false value that arrives while nothing is pending therefore does
     * nothing.
     */
    private void observeLoginStatus() {
        mLoadingDialog = new LoadingDialog(activity, "").create();
        mViewModel.getIsRegistering().observe(this, b -> {
            if (b) {
                if (!mLoadingDialog.isShowing()) {
                    mLoadingDialog.show();
                }
            } else {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    // Update UI
                    updateLoginUI();

                    // Observe server playlist
                    observeData();

                    // Refresh playlist
                    EventBus.getDefault().post(new MessageEvent("playlist_fragment_login_refresh"));
                }
            }
        });
    }

    /**
     * A signed-in user goes to the user detail screen. Otherwise the cached Google account is
     * cleared and the sign-in intent starts with request code 999. The loading dialog then shows
     * until handleSignInResult or the registering observer closes it.
     */
    private void onLogin() {
        // Initialize sign in client
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_WEB_CLIENT_ID")
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);
        if (!BasicApp.sLoginUserId.isEmpty()) {
            NavigationHelper.openCommonActivity(activity, CommonActivity.FLAG_LOGIN_USER_DETAIL);
        } else {
            // Clear any cached account, then start sign in
            googleSignInClient.signOut();
            startActivityForResult(googleSignInClient.getSignInIntent(), 999);
            mLoadingDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 matches the request code used in onLogin; any other code only reaches super.
        if (requestCode == 999) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult throws ApiException when sign-in does not succeed. In that case, and when the
     * account is null, googleLogin is not called, so the dialog is closed here.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                // On success only the ID token is passed on; closing the dialog is left to the
                // registering observer.
                String idToken = account.getIdToken();
                mViewModel.googleLogin(idToken);
            } else {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * Called from onCreateView, after a sign-in or sign-out, and on the
     * "user_fragment_login_refresh" event. Each call attaches observers with this fragment as
     * owner.
     */
    private void observeData() {
        mViewModel.changeLiveData(this);
        mViewModel.getAllOnlinePlaylist().observe(this, onlinePlaylistEntities -> {
            // Playlist changes are skipped while PlaylistUtils reports that a recovery is in
            // progress.
            if (PlaylistUtils.sIsRecoveringPlaylist) {
                return;
            }
            // A version of -1 pulls the playlists from the back end. Any other value uploads the
            // local playlists on every change the observer sees.
            if (BasicApp.getInstance().getPlaylistVersion() == -1) {
                // Playlist version didn't exist or didn't record
                System.out.println("---- 歌单版本为初始值，从后台获取歌单数据");
                PlaylistUtils.getBackEndPlaylist();
            } else {
                // Playlist version changed
                System.out.println("---- 歌单变动");
                PlaylistUtils.uploadMyPlaylist();
            }
        });

        // A null delivery clears mFavoritePlaylist, so the favorite link stops navigating.
        // sFavoritePlaylistId keeps its last value.
        mViewModel.getFavoritePlaylist().observe(this, onlinePlaylistEntity -> {
            mFavoritePlaylist = onlinePlaylistEntity;
            if (onlinePlaylistEntity != null) {
                sFavoritePlaylistId = onlinePlaylistEntity.getPlaylistId();
                mViewModel.updateThumbnails(onlinePlaylistEntity, Constants.Playlist.FAVORITE);
            }
        });

        mViewModel.getHistoryPlaylist().observe(this, onlinePlaylistEntity -> {
            mHistoryPlaylist = onlinePlaylistEntity;
            if (onlinePlaylistEntity != null) {
                mViewModel.updateThumbnails(onlinePlaylistEntity, Constants.Playlist.HISTORY);
            }
        });

        // Below API 23 storage is granted at install time, so the check applies only on newer
        // versions. The count set is the size of the list returned by checkExistDownloaded for the
        // observed downloads.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            mViewModel.getDownloaded().observe(this, onlineMusics -> {
                mViewModel.setDownloadedCount(DownloadUtils.checkExistDownloaded(onlineMusics).size());
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the tab returns, the login UI, the update red point and the download count
        // link are refreshed.
        updateLoginUI();
        if (BasicApp.sShowUpdateRedPoint) {
            // Has new version
            mIv_updateRedPoint.setVisibility(View.VISIBLE);
        } else {
            mIv_updateRedPoint.setVisibility(View.INVISIBLE);
        }
        // When hasDownloadPermission is false, the count link is hidden entirely and the count is
        // not refreshed.
        if (DownloadPermissionUtils.hasDownloadPermission()) {
            mBinding.btnDownloadCountLink.setVisibility(View.VISIBLE);
            refreshDownloadCount();
        } else {
            mBinding.btnDownloadCountLink.setVisibility(View.GONE);
        }

    }

    /**
     * The stored count is updated first, so the pref read afterward is current. The default count
     * is used when the key is absent, and the number fills the today_free_download_count format.
     */
    private void refreshDownloadCount() {
        DownloadUtils.updateFreeDownloadCount();
        int freeDownloadCount = PrefsUtils.getInt("key_free_download_count", DownloadUtils.getDefaultFreeDownloadCount());
        mTv_downloadCount.setText(String.format(getString(R.string.today_free_download_count), freeDownloadCount));
    }

    /**
     * Below API 23, or with permission held, the Downloads screen opens directly. Otherwise a
     * permission request starts, and its result comes back through onRequestPermissionsResult.
     */
    private void onClickDownloadLink() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE);
        } else {
            NavigationHelper.openCommonActivity(getContext(), CommonActivity.FLAG_DOWNLOAD);
        }
    }

    private void onClickImportLink() {
        NavigationHelper.openCommonActivity(activity, CommonActivity.FLAG_IMPORT_YOUTUBE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The only request here comes from the Downloads link, so granting opens the Downloads
        // screen (5), as onClickDownloadLink does when permission is already held.
        NavigationHelper.openCommonActivity(getContext(), CommonActivity.FLAG_DOWNLOAD);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // After a denial, a false rationale flag means Android will not show the request again. A
        // dialog then points the user to settings; after a plain denial nothing happens.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new GuideOpenSettingDialog(activity).show();
        }
    }

    /**
     * Dispatches EventBus messages by their string; any other message is ignored.
     * "user_fragment_login_refresh" re-attaches the observers, and "free_download_count_refresh"
     * updates the count text.
     */
    @Override
    public void onEvent(MessageEvent event) {
        switch (event.getMsg()) {
            case "user_fragment_login_refresh":
                observeData();
                break;
            case "free_download_count_refresh":
                refreshDownloadCount();
                break;
        }
    }
}
