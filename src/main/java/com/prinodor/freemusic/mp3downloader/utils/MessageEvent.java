/*
 * Event object passed through EventBus between screens, the player and helpers such as MergeData.
 * A sender builds it with one of the tag constants below, may set extra fields, and posts it.
 * Receivers compare getMsg() with the same constants to decide what to do.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;

import java.util.List;

/**
 * Each tag constant below has a distinct string value, so receivers can tell events apart with
 * equals on getMsg().
 */
public class MessageEvent {

    /**
     * 锁定播放器方向
     */
    public static final String LOCK_PLAYER_ORIENTATION = "lock_player_orientation";

    /**
     * 解锁播放器方向
     */
    public static final String UN_LOCK_PLAYER_ORIENTATION = "un_lock_player_orientation";

    /**
     * 全屏播放器切换到横屏
     */
    public static final String FULL_SCREEN_ACTIVITY_LANDSCAPE = "full_screen_activity_landscape";

    public static final String FULL_SCREEN_ACTIVITY_PORTRAIT = "full_screen_activity_portrait";

    /**
     * 全屏播放器关闭
     */
    public static final String FULL_SCREEN_ACTIVITY_FINISH = "full_screen_activity_finish";

    /**
     * 歌单创建成功
     */
    public static final String ONLINE_PLAYLIST_CREATED = "online_playlist_created";

    /**
     * 播放界面 -- 当前进度
     */
    public static final String MSG_PLAYER_CURRENT_TIME = "msg_player_current_time";

    /**
     * 播放界面 -- 播放或者暂停
     */
    public static final String MSG_PLAYER_PLAY_PAUSE = "msg_player_play_pause";

    /**
     * 播放界面 -- 上一曲
     */
    public static final String MSG_PLAYER_PRE = "msg_player_pre";

    /**
     * 播放界面 -- 下一曲
     */
    public static final String MSG_PLAYER_NEXT = "msg_player_next";

    /**
     * 播放界面 -- 回退按钮
     */
    public static final String MSG_PLAYER_BACK = "msg_player_back";

    /**
     * 播放界面 -- CUE-FM按钮
     */
    public static final String MSG_PLAYER_CUE_FM = "msg_player_cue_fm";

    /**
     * 播放界面 -- FULL按钮
     */
    public static final String MSG_PLAYER_FULLSCREEN = "msg_player_fullscreen";

    /**
     * 播放界面 -- YOUTUBE按钮
     */
    public static final String MSG_PLAYER_YOUTUBE = "msg_player_youtube";

    /**
     * 播放界面 -- SHARE按钮
     */
    public static final String MSG_PLAYER_SHARE = "msg_player_share";

    /**
     * 播放界面 -- CLOSE按钮
     */
    public static final String MSG_PLAYER_CLOSE = "msg_player_close";

    /**
     * 播放界面 -- SeekBar监听
     */
    public static final String MSG_USER_TRACKING_SEEK_BAR = "msg_user_tracking_seek_bar";

    /**
     * 播放界面 -- 播放器状态变化
     */
    public static final String MSG_PLAYER_STATE_CHANGED = "msg_player_state_changed";

    /**
     * 展示全局加载对话框
     */
    public static final String MSG_SHOW_LOADING_DIALOG = "msg_show_loading_dialog";

    /**
     * 隐藏全局加载对话框
     */
    public static final String MSG_HIDE_LOADING_DIALOG = "msg_hide_loading_dialog";

    /**
     * 展示底部音乐播放控制的bottom bar
     */
    public static final String MSG_SHOW_BOTTOM_BAR = "msg_show_bottom_bar";

    /**
     * 隐藏底部音乐播放控制的bottom bar
     */
    public static final String MSG_HIDE_BOTTOM_BAR = "msg_hide_bottom_bar";

    public static final String MSG_HIGHLIGHT_PLAYING = "msg_highlight_playing";

    /**
     * 首页滚动到顶部
     */
    public static final String HOMEPAGE_SCROLL_TOP = "homepage_scroll_top";

    /**
     * mp3页面 滚动到顶部
     */
    public static final String MP3_PAGE_SCROLL_TOP = "mp3_page_scroll_top";

    /**
     * 发现页面播放幻灯片
     */
    public static final String HOMEPAGE_SLIDESHOW_START = "homepage_slideshow_start";

    /**
     * 发现页面停止幻灯片
     */
    public static final String HOMEPAGE_SLIDESHOW_STOP = "homepage_slideshow_stop";

    /**
     * 展示奖励广告
     */
    public static final String MSG_SHOW_REWARD_AD = "msg_show_reward_ad";

    /**
     * 创建一个本地歌单
     */
    public static final String LOCAL_PLAYLIST_CREATED = "local_playlist_created";

    /**
     * 导入旧的数据
     */
    public static final String MSG_IMPORT_OLD_DATA = "msg_import_old_data";

    /**
     * 序列真正切换
     */
    public static final String MUSIC_LIST_CHANGED = "music_list_changed";

    /**
     * 歌单页面滚动到顶部
     */
    public static final String PLAYLIST_SCROLL_TOP = "playlist_scroll_top";

    /**
     * 歌单取消喜爱
     */
    public static final String PLAYLIST_FAVORITE_FALSE = "playlist_favorite_false";

    /**
     * 歌单喜爱
     */
    public static final String PLAYLIST_FAVORITE_TRUE = "playlist_favorite_true";

    /**
     * 删除本地音乐 -- 从编辑界面删除本地音乐
     */
    public static final String DELETE_LOCAL_MUSIC = "delete_local_music";

    /**
     * 刷新本地音乐 -- 从编辑界面删除本地音乐后的刷新
     */
    public static final String UPDATE_LOCAL_MUSIC = "update_local_music";

    /**
     * 用户tab登录或者退出登录后刷新登录用户的数据
     */
    public static final String USER_FRAGMENT_LOGIN_REFRESH = "user_fragment_login_refresh";

    /**
     * 歌单页面当用户登录或者退出登录后刷新当前登录用户的数据
     */
    public static final String PLAYLIST_FRAGMENT_LOGIN_REFRESH = "playlist_fragment_login_refresh";

    /**
     * 广告变更的回调
     */
    public static final String NATIVE_ADVANCED_AD_CHANGED = "native_advanced_ad_changed";

    /**
     * 删除音乐后的通知
     */
    public static final String EDIT_MUSIC_DELETE_COMPLETE = "edit_music_delete_complete";

    /**
     * 编辑歌单界面，删除歌单的通知
     */
    public static final String EDIT_PLAYLIST_DELETE_COMPLETE = "edit_playlist_delete_complete";

    /**
     * 免费下载次数刷新
     */
    public static final String FREE_DOWNLOAD_COUNT_REFRESH = "free_download_count_refresh";

    /**
     * 关闭弹出框
     */
    public static final String HIDE_DIALOG = "hide_dialog";


    /**
     * The tag is final and set only in the constructor; every other field is optional payload that
     * can be changed after construction.
     */
    private final String mMsg;
    /**
     * Extras stay null or 0 until a setter is called, so a receiver has to know from the tag which
     * extra, if any, the sender filled.
     */
    private String mExtraString;
    private int mExtraInt;
    /**
     * The setter stores the list reference as given, so later changes to that list are visible
     * through the event.
     */
    private List<UnifiedNativeAdView> mNativeAdViews;

    /**
     * Optional track payload, null unless setLocalMusicVO is called.
     */
    private LocalMusicVO mLocalMusicVO;

    public LocalMusicVO getLocalMusicVO() {
        return mLocalMusicVO;
    }

    public void setLocalMusicVO(LocalMusicVO localMusicVO) {
        mLocalMusicVO = localMusicVO;
    }

    /**
     * This is the only constructor, so every event carries a tag. MergeData, for example, posts
     * MSG_SHOW_LOADING_DIALOG before its import and MSG_HIDE_LOADING_DIALOG after it.
     */
    public MessageEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getExtraString() {
        return mExtraString;
    }

    public void setExtraString(String extraString) {
        mExtraString = extraString;
    }

    /**
     * 0 is both the default and a possible real value, so only the tag tells whether it was set.
     */
    public int getExtraInt() {
        return mExtraInt;
    }

    public void setExtraInt(int extraInt) {
        mExtraInt = extraInt;
    }

    public List<UnifiedNativeAdView> getNativeAdViews() {
        return mNativeAdViews;
    }

    public void setNativeAdViews(List<UnifiedNativeAdView> nativeAdViews) {
        mNativeAdViews = nativeAdViews;
    }
}
