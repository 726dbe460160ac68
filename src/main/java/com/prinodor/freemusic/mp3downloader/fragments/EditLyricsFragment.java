/*
 * Lets the user edit the lyrics of the current track, starting from the text held in
 * PlayerLyricProxy.sLyric. Confirm first makes sure write-storage permission is granted on API 23
 * and up, then writes the trimmed text with LyricsUtils under PlayerLyricProxy.sVideoId. It
 * updates the shared static, broadcasts "msg_update_lyrics" and "msg_switch_full", and finishes
 * the activity. Cancel sends only the switch broadcast and finishes without saving. A permission
 * request returns through onRequestPermissionsResult to EasyPermissions, which calls
 * onPermissionsGranted (save) or onPermissionsDenied.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.dialogs.GuideOpenSettingDialog;
import com.prinodor.freemusic.mp3downloader.player.PlayerLyricProxy;
import com.prinodor.freemusic.mp3downloader.utils.LyricsUtils;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class EditLyricsFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    private EditText mEt_lyric;
    /**
     * Request code passed to requestPermissions; EasyPermissions hands it back to the granted and
     * denied callbacks.
     */
    private final static int WRITE_EXTERNAL_STORAGE = 0;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_edit_lyrics, container, false);

        //歌词
        mEt_lyric = root.findViewById(R.id.et_lyric);
        // Prefilled from the static held by PlayerLyricProxy.
        mEt_lyric.setText(PlayerLyricProxy.sLyric);

        //取消
        Button btn_cancel = root.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(view -> {
            // Cancel leaves the lyrics untouched and only signals the player to switch back to
            // full screen before closing.
            activity.sendBroadcast(new Intent("msg_switch_full"));
            activity.finish();
        });

        //确定
        Button btn_confirm = root.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(view -> onConfirm());

        //清空
        Button btn_clear = root.findViewById(R.id.btn_clear);
        // Clearing only empties the field; nothing is saved until confirm.
        btn_clear.setOnClickListener(view -> mEt_lyric.setText(""));

        return root;
    }

    private void onConfirm() {
        // Below API 23 the permission is granted at install time, so the lyrics are written
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The fragment's own requestPermissions is used so the result arrives at this
            // fragment's onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
        } else {
            writeLyrics();
        }
    }

    private void writeLyrics() {
        // Surrounding whitespace is trimmed, so a field holding only spaces is saved as an empty
        // string.
        String lyrics = mEt_lyric.getText().toString().trim();

        //保存歌词
        LyricsUtils.writeLyrics(PlayerLyricProxy.sVideoId, lyrics);

        //更新歌词
        PlayerLyricProxy.sLyric = lyrics;
        // The static is updated before this broadcast so receivers that read
        // PlayerLyricProxy.sLyric see the new text.
        activity.sendBroadcast(new Intent("msg_update_lyrics"));

        //返回全屏播放界面
        activity.sendBroadcast(new Intent("msg_switch_full"));
        activity.finish();
    }

    public void onDetach() {
        super.onDetach();
        // Resets the activity-wide marker of the current fragment when this one detaches.
        CommonActivity.sCurrentFragment = -1;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        writeLyrics();
    }

    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // After a denial the platform returns false here once the user has chosen not to be asked
        // again, so only then is the user sent to the settings dialog; otherwise nothing happens
        // and confirm can ask again.
        boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!showRationale) {
            new GuideOpenSettingDialog(activity).show();
        }
    }
}
