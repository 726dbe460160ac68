/*
 * Common base for the app's fragments. It keeps the hosting activity while attached, registers the
 * fragment with the default EventBus for the same span, sets action bar titles, and drives the
 * storage write permission request. When the system no longer prompts for that permission, it
 * falls back to a settings guide dialog. Subclasses can rely on the protected activity field only
 * between onAttach and onDetach.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.prinodor.freemusic.mp3downloader.dialogs.GuideOpenSettingDialog;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class BaseFragment extends Fragment {

    /**
     * Request code that ties permission results back to requestExternalStoragePermission.
     */
    private static final int WRITE_EXTERNAL_STORAGE = 0;
    protected AppCompatActivity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        activity = (AppCompatActivity) context;
        // Registering here and unregistering in onDetach pairs each registration with a single
        // attach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        activity = null;
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent){

    }

    public void setTitle(String title, String subtitle) {
        // Does nothing while detached or when the activity has no support action bar; a null title
        // or subtitle leaves that part unchanged.
        if (activity == null || activity.getSupportActionBar() == null) {
            return;
        }
        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            if (title != null) {
                supportActionBar.setTitle(title);
            }
            if (subtitle != null) {
                supportActionBar.setSubtitle(subtitle);
            }
        }
    }

    protected void requestExternalStoragePermission() {
        // The rationale check is false before the first request, so the system prompt appears
        // then. After a denial it is true, and the settings guide opens instead.
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            GuideOpenSettingDialog guideOpenSettingDialog = new GuideOpenSettingDialog(activity);
            guideOpenSettingDialog.show();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial with no rationale means the system will not ask again, so open the settings guide.
        // Fragments that hand results to EasyPermissions open it in their onPermissionsDenied.
        if (requestCode == WRITE_EXTERNAL_STORAGE && !(this instanceof EasyPermissions.PermissionCallbacks)
                && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            GuideOpenSettingDialog guideOpenSettingDialog = new GuideOpenSettingDialog(activity);
            guideOpenSettingDialog.show();
        }
    }
}
