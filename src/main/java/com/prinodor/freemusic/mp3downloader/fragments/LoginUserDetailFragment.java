/*
 * Shows the signed-in user's options screen with two entries: one opens a playlist-merge dialog,
 * the other asks for confirmation and then signs the user out. On confirmation, the Google sign-in
 * client is signed out. The login id held in BasicApp and the login-related preferences are then
 * reset to their signed-out values, UserFragment.sHasSignOut is set to true, and the host activity
 * is finished.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseAlertDialogBuilder;
import com.prinodor.freemusic.mp3downloader.dialogs.MergePlaylistDialog;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

public class LoginUserDetailFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_user_detail, container, false);
        View mergePlaylist = view.findViewById(R.id.item_mergePlaylist);
        View signOut = view.findViewById(R.id.item_signOut);

        mergePlaylist.setOnClickListener(v -> mergePlaylist());
        signOut.setOnClickListener(v -> signOut());

        return view;
    }

    private void signOut() {
        // The cancel button has an empty handler, so cancelling only closes the dialog and leaves
        // all login state untouched.
        new BaseAlertDialogBuilder(activity)
                .setTitle(R.string.sign_out)
                .setMessage(R.string.msg_sign_out)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                })
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    // A client is built with options that request email and an ID token, and
                    // signOut is called on it. That call returns a task that is not awaited, so
                    // the local reset below runs without waiting for it.
                    GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                            .build();
                    GoogleSignInClient client = GoogleSignIn.getClient(activity, googleSignInOptions);
                    client.signOut();
                    // The signed-out values are an empty user id, a favorite playlist id of "-1",
                    // a playlist version of -1 and a recovered flag of false.
                    BasicApp.sLoginUserId = "";
                    PrefsUtils.putString("key_login_user_id", "");
                    PrefsUtils.putString("key_login_favorite_playlist_id", "-1");
                    PrefsUtils.putInt("key_login_user_playlist_version", -1);
                    PrefsUtils.putBoolean("key_login_user_has_recovered_playlist", false);
                    UserFragment.sHasSignOut = true;
                    // Finishing the activity comes last, after both the in-memory id and the
                    // stored preferences are cleared.
                    activity.finish();
                })
                .show();
    }

    private void mergePlaylist() {
        new MergePlaylistDialog(activity).show();
    }
}
