package com.prinodor.freemusic.mp3downloader.dialogs;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.interfaces.ILocalMusic;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.StreamUtils;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;

public class SettingRingtoneDialog extends BaseAlertDialogBuilder
{
    /**
     * Index of the selected choice: 0 ringtone, 1 alarm, 2 notification, in the order of the item
     * array and of the switch in onConfirm; it starts at 0, which is also the preselected item.
     */
    private int mCheckedItem = 0;
    private final ILocalMusic mLocalMusic;

    public SettingRingtoneDialog(Context context, ILocalMusic localMusic)
    {
        super(context);
        mLocalMusic = localMusic;

        System.out.println("---- path: " + mLocalMusic.getFilePath());
        setTitle(context.getString(R.string.setting_ringtone));
        setSingleChoiceItems(new String[]{context.getString(R.string.phone_ringtone),
                        context.getString(R.string.alarm_ringtone),
                        context.getString(R.string.notification_sound)},
                mCheckedItem, (dialog, which) -> mCheckedItem = which);
        setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> {});
        // Placeholder only; show() replaces the button's click handler so confirming can return
        // without closing the dialog.
        setPositiveButton(context.getString(R.string.confirm), (dialog, which) -> {});
    }

    @Override
    public AlertDialog show()
    {
        AlertDialog dialog = super.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onConfirm(dialog));
        return dialog;
    }

    private void onConfirm(AlertDialog dialog)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Without the permission, the app's own system settings page is opened and the method
            // returns with the dialog still open, so the user can come back and confirm again.
            if (!Settings.System.canWrite(mContext))
            {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + mContext.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return;
            }
        }
        boolean isOk = false;
        // An index outside 0–2 leaves isOk false and reports failure.
        switch (mCheckedItem)
        {
            case 0:
                isOk = setAsRingtone(RingtoneManager.TYPE_RINGTONE);
                break;
            case 1:
                isOk = setAsRingtone(RingtoneManager.TYPE_ALARM);
                break;
            case 2:
                isOk = setAsRingtone(RingtoneManager.TYPE_NOTIFICATION);
                break;
        }
        showMsg(isOk);
        // The dialog closes after any attempt, whether it worked or failed.
        dialog.dismiss();
    }

    /**
     * Returns true only when a MediaStore row was created and passed to RingtoneManager; any
     * failure to open, insert or copy returns false.
     */
    private boolean setAsRingtone(int type)
    {
        ContentResolver resolver = mContext.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, mLocalMusic.getTitle());
        values.put(MediaStore.MediaColumns.TITLE, mLocalMusic.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        // Only the flag for the chosen type is set, e.g. TYPE_ALARM puts IS_ALARM only.
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                break;
            case RingtoneManager.TYPE_ALARM:
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                break;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
        {
            FileInputStream fos;
            ParcelFileDescriptor pfd = null;
            try
            {
                if (mLocalMusic.getFilePath().startsWith("content://"))
                {
                    pfd = resolver.openFileDescriptor(Uri.parse(mLocalMusic.getFilePath()), "r");
                    fos = new FileInputStream(pfd.getFileDescriptor());
                }
                else
                {
                    fos = new FileInputStream(new File(mLocalMusic.getFilePath()));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
            // Copy the audio into a new MediaStore entry under Music/Ringtone
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/Ringtone");
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // A failed insert leaves nothing to copy into, so the opened input and descriptor are
            // closed here before returning false.
            if (uri == null)
            {
                try
                {
                    fos.close();
                    if (pfd != null)
                    {
                        pfd.close();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return false;
            }
            try
            {
                // StreamUtils.copy reports success as a boolean; false, or an exception, means the
                // default sound is left unchanged.
                if (!StreamUtils.copy(fos, resolver.openOutputStream(uri)))
                {
                    return false;
                }
                RingtoneManager.setActualDefaultRingtoneUri(mContext, type, uri);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        }
        else
        {
            final File sourceFile = new File(mLocalMusic.getFilePath());
            // The path is normalised to an absolute form because the same string is stored in DATA
            // and used to match the old row.
            File newFile = new File(sourceFile.getAbsolutePath());
            String path = newFile.getAbsolutePath();

            values.put(MediaStore.MediaColumns.DATA, path);
            // Maps the file path to the matching MediaStore audio content URI; if there is none,
            // nothing is inserted.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
            if (uri == null)
            {
                return false;
            }

            // Drop any existing entry for this file before inserting it again
            try
            {
                // Doubling each double quote lets the path sit inside a quoted literal in the
                // where clause, e.g. a"b.mp3 becomes a""b.mp3; a failed delete is only logged, and
                // the insert still runs.
                String escapedPath = path.replaceAll("\"", "\"\"");
                mContext.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + escapedPath + "\"", null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // The insert returns the URI of the new row, and that row is what becomes the default
            // sound.
            uri = mContext.getContentResolver().insert(uri, values);
            if (uri == null)
            {
                return false;
            }
            RingtoneManager.setActualDefaultRingtoneUri(mContext, type, uri);
        }

        return true;
    }

    private void showMsg(boolean isOk)
    {
        // The broadcast is sent only while the service runs with a full or full-floating player;
        // in every other case a toast is shown.
        if (FloatingPlayerService.sIsServiceRunning && (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL || FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING))
        {
            if (isOk)
            {
                mContext.sendBroadcast(new Intent("msg_setting_ringtone_success"));
            }
            else
            {
                mContext.sendBroadcast(new Intent("msg_setting_ringtone_failed"));
            }
        }
        else
        {
            if (isOk)
            {
                ToastUtils.showShortToast(mContext, mContext.getString(R.string.msg_setting_ringtone_success));
            }
            else
            {
                ToastUtils.showShortToast(mContext, mContext.getString(R.string.msg_setting_ringtone_failed));
            }
        }
    }
}
