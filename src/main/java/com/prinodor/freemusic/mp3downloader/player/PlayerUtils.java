/*
 * Starts FloatingPlayerService for one track. Each play overload converts its argument to a value
 * object and keeps it in a static field alongside the playback flag, then hands off to
 * startServicePre. On Android 6.0 and later that step asks for the draw-over-other-apps permission
 * when it is missing. Otherwise it starts the service, which receives the stored fields as intent
 * extras. Because the fields are static, a later startService call sends the last track chosen.
 */
package com.prinodor.freemusic.mp3downloader.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.prinodor.freemusic.mp3downloader.interfaces.ILocalMusic;
import com.prinodor.freemusic.mp3downloader.interfaces.IOnlineMusic;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;

public class PlayerUtils {

    public static final int REQUEST_CODE_OVERLAY_PERMISSION = 100;

    private static OnlineMusicVO sOnlineMusic;
    private static LocalMusicVO sLocalMusic;
    /**
     * Each play call clears the other music field, so only the latest source is sent.
     */
    private static boolean sIsPlayback;

    /**
     * The optional flag defaults to false: play(ctx, music) sends playback false, and play(ctx,
     * music, true) sends true. A null track changes nothing except resetting sIsFM.
     */
    public static void play(Context context, IOnlineMusic onlineMusic, boolean... isPlayback) {
        if (onlineMusic != null) {
            FloatingPlayerService.sIsYtMusic = true;
            sLocalMusic = null;
            sOnlineMusic = OnlineMusicVO.parseOnlineMusic(onlineMusic);
            if (isPlayback != null && isPlayback.length > 0) {
                sIsPlayback = isPlayback[0];
            }
            else {
                sIsPlayback = false;
            }
            startServicePre(context);
        }
        FloatingPlayerService.sIsFM = false;
    }

    public static void play(Context context, ILocalMusic localMusic, boolean... isPlayback) {
        if (localMusic != null) {
            FloatingPlayerService.sIsYtMusic = false;
            sOnlineMusic = null;
            sLocalMusic = LocalMusicVO.parseLocalMusic(localMusic);
            if (isPlayback != null && isPlayback.length > 0) {
                sIsPlayback = isPlayback[0];
            }
            else {
                sIsPlayback = false;
            }
            startServicePre(context);
        }
        FloatingPlayerService.sIsFM = false;
    }

    private static void startServicePre(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                // The cast requires an Activity context whenever the permission is still missing,
                // and the service is not started in this branch.
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, REQUEST_CODE_OVERLAY_PERMISSION);
            }
            else {
                startService(context);
            }
        }
        else {
            startService(context);
        }
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, FloatingPlayerService.class);
        intent.putExtra("onlineMusic", sOnlineMusic);
        intent.putExtra("localMusic", sLocalMusic);
        intent.putExtra("playback", sIsPlayback);

        // From Android 8.0 the service must be started with startForegroundService, after which it
        // has to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }
        else {
            context.startService(intent);
        }
    }
}
