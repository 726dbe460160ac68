/*
 * Decides download and bb permissions from the in-memory app config or from the last values saved
 * in preferences, and in the same call may start a background config refresh. A refresh first
 * registers the guest when registration is stale, and otherwise fetches the remote config; static
 * flags skip a request while one of the same kind is in flight. A successful registration chains
 * into a config fetch, and a config response with code 1 chains back into registration.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import com.google.gson.Gson;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;
import com.prinodor.freemusic.mp3downloader.models.AppVersion;
import com.prinodor.freemusic.mp3downloader.models.UserInfo;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

public class DownloadPermissionUtils {

    /**
     * These guard against overlapping requests; they are plain static booleans, cleared on success
     * or error.
     */
    public static boolean isRequestingRegister = false;
    public static boolean isRequestingConfig = false;

    public static long lastRequestConfigTime;

    public static List<String> COPYRIGHT = new ArrayList<>();
    static {
        COPYRIGHT.add("mp3-download.best");
        // Because the clock starts at class load, once a config is held the first refresh waits a
        // day from that moment.
        lastRequestConfigTime = System.currentTimeMillis();
    }

    /**
     * Returns false only when a config is in memory and the last request was at most 24 h
     * (86,400,000 ms) ago. Returning true restarts the clock, so while a config is held only the
     * first of several callers gets true.
     */
    private static synchronized boolean shouldRequestConfig() {
        if (BasicApp.getInstance().getAppConfig() != null) {
            long now = System.currentTimeMillis();
            if (now - lastRequestConfigTime <= 24 * 60 * 60 * 1000) {
                return false;
            }
        }
        lastRequestConfigTime = System.currentTimeMillis();
        return true;
    }

    /**
     * The permission is read before any refresh starts, so a refreshed config can only affect
     * later calls.
     */
    public static boolean hasDownloadPermission() {
        boolean permitted;
        if (BasicApp.getInstance().getAppConfig() != null) {
            permitted = BasicApp.getInstance().getAppConfig().isDownloadable();
        } else {
            permitted = PrefsUtils.getBoolean(Constants.KEY_LAST_CONFIG_DOWNLOADABLE, false);
        }
        if (shouldRequestConfig()) {
            getConfig();
        }
        return permitted;
    }

    public static boolean hasBbPermission() {
        boolean b;
        if (BasicApp.getInstance().getAppConfig() != null) {
            b = BasicApp.getInstance().getAppConfig().isBb_enable();
        } else {
            b = PrefsUtils.getBoolean(Constants.KEY_LAST_CONFIG_BB_ENABLE, false);
        }
        if (shouldRequestConfig()) {
            getConfig();
        }
        return b;
    }

    /**
     * True when the installed version code differs from the one saved at registration, or when the
     * guest ID or favorite playlist ID is missing; e.g. saved 12 against installed 13 means
     * registering again.
     */
    public static boolean shouldRegister() {
        int currentVersionCode = AppVersionUtils.getAppVersion(BasicApp.getInstance()).getVersionCode();
        int latestRegisterVersionCode = PrefsUtils.getInt(Constants.KEY_LATEST_REGISTER_VERSION_CODE, -1);
        String guestId = PrefsUtils.getString(Constants.KEY_GUEST_USER_ID, "-1");
        String latestPlaylistId = PrefsUtils.getString(Constants.KEY_FAVORITE_PLAYLIST_ID, "-1");
        return latestRegisterVersionCode != currentVersionCode || guestId.equals("-1") || latestPlaylistId.equals("-1");
    }

    public static void getConfig() {
        if (DownloadPermissionUtils.shouldRegister()) {
            register();
        } else {
            remoteConfig();
        }
    }

    private static void register() {
        if (isRequestingRegister) {
            return;
        }
        isRequestingRegister = true;

        AppVersion appVersion = AppVersionUtils.getAppVersion(BasicApp.getInstance());

        BasicApp.getInstance().getRepository().guestRegister(appVersion)
                .subscribe(new MyDisposableSingleObserver<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                System.out.println("---- utils:注册");
                // Saving the registration version makes shouldRegister false next time; the config
                // is then fetched, and the in-flight flag is cleared only after that call.
                PrefsUtils.putBoolean(Constants.KEY_FIRST_REQ, false);
                PrefsUtils.putInt(Constants.KEY_LATEST_REGISTER_VERSION_CODE, appVersion.getVersionCode());
                PrefsUtils.putString(Constants.KEY_GUEST_USER_ID, userInfo.getId());
                BasicApp.sGuestUserId = userInfo.getId();
                PrefsUtils.putString(Constants.KEY_FAVORITE_PLAYLIST_ID, userInfo.getFavoriteMusic());
                DownloadPermissionUtils.remoteConfig();
                isRequestingRegister = false;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                isRequestingRegister = false;
            }
        });
    }

    private static void remoteConfig() {
        if (isRequestingConfig) {
            return;
        }
        isRequestingConfig = true;
        System.out.println("---- 请求配置");
        BasicApp.getInstance().getRepository().getRemoteConfig()
                .subscribe(new MyDisposableSingleObserver<AppConfig>() {
            @Override
            public void onSuccess(AppConfig appConfig) {
                // Code 1 leads to a new registration, which on success fetches the config again,
                // even if shouldRegister would be false. Any other code stores the config in
                // BasicApp, where the permission checks read it.
                if (appConfig.getCode() == 1) {
                    register();
                } else {
                    System.out.println("---- utils:remoteConfig: " + new Gson().toJson(appConfig));
                    BasicApp.getInstance().setAppConfig(appConfig);
                }
                isRequestingConfig = false;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                isRequestingConfig = false;
            }
        });
    }

}
