/*
 * Shared constants: integer and string codes for playlist, search, player and event types, with
 * Android typedef annotations that restrict annotated parameters to them at lint time; language
 * codes; backend configuration identifiers; and the names of stored preference entries.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Constants {

    public static final int CORNER_RADIUS = 25;

    /**
     * Playlist type codes; REMOTE_BACKEND and REMOTE_YOUTUBE are the two types whose IDs
     * CollectionPlaylistIdUtils suffixes with the login user ID.
     */
    public static final class Playlist {
        public static final int FAVORITE = 1;
        public static final int HISTORY = 2;
        public static final int USER_CREATED = 3;
        public static final int REMOTE_YOUTUBE = 4;
        public static final int REMOTE_BACKEND = 5;

        /**
         * Source retention means the Type annotation serves lint checks on int parameters and is
         * dropped at compile time, so the values are plain ints at runtime.
         */
        @IntDef({
                FAVORITE,
                HISTORY,
                USER_CREATED,
                REMOTE_YOUTUBE,
                REMOTE_BACKEND
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
        }
    }

    /**
     * Search category codes; as IntDef members they must stay distinct within this class.
     */
    public static final class SearchType {
        public static final int VIDEO = 1;
        public static final int PLAYLIST = 2;
        public static final int MP3 = 3;
        public static final int CHANNEL = 4;

        @IntDef({
                VIDEO,
                PLAYLIST,
                MP3,
                CHANNEL
        })
        public @interface Type {
        }
    }

    /**
     * Player presentation modes numbered from 0; the IntDef below lists them in another order,
     * which is harmless because it only names the allowed set.
     */
    public static final class PlayerType {
        public static final int PLAYER_TYPE_MINI = 0;
        public static final int PLAYER_TYPE_BOTTOM_BAR = 1;
        public static final int PLAYER_TYPE_FULL = 2;
        public static final int PLAYER_TYPE_VIDEO_FULL = 3;
        public static final int PLAYER_TYPE_FULL_FLOATING = 4;

        @IntDef({
                PLAYER_TYPE_MINI,
                PLAYER_TYPE_BOTTOM_BAR,
                PLAYER_TYPE_FULL,
                PLAYER_TYPE_FULL_FLOATING,
                PLAYER_TYPE_VIDEO_FULL
        })
        public @interface Type {
        }
    }

    /**
     * String codes PLAY and DOWNLOAD; the StringDef limits annotated String parameters to these
     * two values.
     */
    public static final class UserEventType {
        public static final String PLAY = "play";
        public static final String DOWNLOAD = "download";

        @StringDef({
                PLAY,
                DOWNLOAD,
        })
        public @interface Type {
        }
    }

    /**
     * Language codes; getSystemLanguage returns TRADITIONAL_CHINESE for TW and HK regions and
     * otherwise a bare language such as en or ja, which matches ENGLISH or JAPANESE directly.
     */
    public static final class Language{
        public static final String ENGLISH = "en";
        public static final String SIMPLIFIED_CHINESE = "zh_CN";
        public static final String TRADITIONAL_CHINESE = "zh_TW";
        public static final String JAPANESE = "ja";
        public static final String THAILAND = "th";
        public static final String CHINESE = "zh";

        @StringDef({
                ENGLISH,
                SIMPLIFIED_CHINESE,
                TRADITIONAL_CHINESE,
                JAPANESE,
                THAILAND
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface Lang{
        }
    }

    public static final String APP_CENTER_KEY = "YOUR_APP_CENTER_KEY";

    public static final String GOOGLE_SERVER_CLIENT_ID = "YOUR_GOOGLE_SERVER_CLIENT_ID";

    public static final String SP_CONFIG = "sp_config";

    /**
     * Identifiers for backend configuration sections; unlike the preference keys below, they carry
     * no key_ prefix.
     */
    public static final String BACKEND_KEY_AD_CONFIG = "adConfig";
    public static final String BACKEND_KEY_UPDATE_CONFIG = "updateConfig";

    /**
     * Preference entry names from here on; the ones used in this code are read and written through
     * PrefsUtils, e.g. KEY_DEVICE_ID in DeviceUtils.
     */
    public static final String KEY_AD_BANNER = "key_ad_banner";
    public static final String KEY_AD_INTERSTITIAL = "key_ad_interstitial";
    public static final String KEY_AD_NATIVE_ADVANCED = "key_ad_native_advanced";
    public static final String KEY_HOT_SEARCH_KEYWORD = "key_hot_search_keyword";
    public static final String KEY_FIRST_USE = "key_first_use";

    public static final String KEY_DARK_THEME = "key_dark_theme";
    public static final String KEY_LAST_PLAYBACK_PROGRESS = "key_last_playback_progress";
    public static final String KEY_FREE_DOWNLOAD_COUNT = "key_free_download_count";
    public static final String KEY_FREE_DOWNLOAD_COUNT_TIME = "key_free_download_count_time";
    public static final String KEY_AD_UPDATE_TIME = "key_ad_update_time";
    public static final String KEY_REMOVE_AD_TIME = "key_remove_ad_time";
    public static final String KEY_DOWNLOAD_GUIDE = "key_download_guide";
    public static final String KEY_LAUNCH_COUNT = "key_launch_count";
    public static final String KEY_DOWNLOAD_COUNT = "key_download_count";
    public static final String KEY_LAST_LAUNCH_TIME = "key_last_launch_time";
    public static final String KEY_CONTINUE_LAUNCH_DAY_COUNT = "key_continue_launch_day_count";
    public static final String KEY_LAST_RATE_TIME = "key_last_rate_time";
    public static final String KEY_AUDIO_ONLY = "key_audio_only";
    public static final String KEY_PLAYER_IS_SHUFFLE = "key_player_is_shuffle";
    public static final String KEY_PLAYER_IS_REPEAT_ONE = "key_player_is_repeat_one";

    public static final String KEY_SHOW_NEW_VERSION_DIALOG_DATE = "key_show_new_version_dialog_date";
    /**
     * Version code saved at the last guest registration; shouldRegister compares it with the
     * installed version code, and a missing entry reads as -1, which forces registration.
     */
    public static final String KEY_LATEST_REGISTER_VERSION_CODE = "key_latest_register_version_code";
    /**
     * These two are the values DownloadPermissionUtils falls back on when no app config is held in
     * memory, and they read as false when absent.
     */
    public static final String KEY_LAST_CONFIG_DOWNLOADABLE = "key_last_config_downloadable";
    public static final String KEY_LAST_CONFIG_BB_ENABLE = "key_last_config_bb_enable";
    /**
     * Cached device ID; DeviceUtils fills it once, from external storage or the system ANDROID_ID,
     * and returns it on later calls.
     */
    public static final String KEY_DEVICE_ID = "key_device_id";
    /**
     * The guest user ID and favorite playlist ID are written after guest registration; a stored
     * -1, the default when absent, makes shouldRegister return true.
     */
    public static final String KEY_GUEST_USER_ID = "key_guest_user_id";
    public static final String KEY_GUEST_PLAYLIST_VERSION = "key_playlist_version";
    public static final String KEY_FAVORITE_PLAYLIST_ID = "key_favorite_playlist_id";
    public static final String KEY_GUEST_HAS_RECOVERED_PLAYLIST = "key_guest_has_recovered_playlist";
    public static final String KEY_LOGIN_USER_ID = "key_login_user_id";
    public static final String KEY_LOGIN_USER_DISPLAY_NAME = "key_login_user_display_name";
    public static final String KEY_LOGIN_USER_PHOTO_URL = "key_login_user_photo_url";
    public static final String KEY_LOGIN_FAVORITE_PLAYLIST_ID = "key_login_favorite_playlist_id";
    public static final String KEY_LOGIN_USER_PLAYLIST_VERSION = "key_login_user_playlist_version";
    public static final String KEY_LOGIN_USER_HAS_RECOVERED_PLAYLIST = "key_login_user_has_recovered_playlist";
    public static final String KEY_LOCK_PLAYER_ORIENTATION = "key_lock_player_orientation";
    public static final String KEY_FLOATING_WINDOW = "key_floating_window";
    public static final String KEY_FIRST_REQ = "key_first_req";
    public static final String KEY_LATEST_UPLOAD_PLAYLIST_TIME = "key_latest_upload_playlist_time";
    public static final String KEY_LOCAL_PLAYLIST_HIDE = "key_local_playlist_hide";
    public static final String KEY_ONLINE_PLAYLIST_HIDE = "key_online_playlist_hide";
    public static final String KEY_COLLECTION_PLAYLIST_HIDE = "key_collection_playlist_hide";
    public static final String KEY_LANGUAGE = "key_language";
    public static final String KEY_MINI_PLAYER_LAST_COORDINATE = "key_mini_player_last_coordinate";
    public static final String KEY_PLAYER_IS_YOUTUBE_MUSIC = "key_player_is_youtube_music";
}
