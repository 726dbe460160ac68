/*
 * Runs a music player as a service that draws its own overlay window over other apps. Online
 * tracks play in an embedded YouTube player, while local files and extracted audio streams play
 * through ExoPlayer. onCreate builds the views, the notification and the two overlay windows, then
 * opens the full-screen activity; onStartCommand takes a track from the intent and hands it to
 * playYoutubeMusic or playNormalMusic, which pick a queue index and call cueVideo. The overlay
 * moves between mini bubble, bottom bar, full, full floating and landscape video by resizing one
 * window, and publishes the mode in sPlayerType. Clicks, broadcasts and EventBus messages all lead
 * into the same play, pause, next and previous methods, and static flags such as sIsPlaying,
 * sIsYtMusic and sIsAudioOnly are shared with other classes.
 */
package com.prinodor.freemusic.mp3downloader.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.palette.graphics.Palette;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.BaseActivity;
import com.prinodor.freemusic.mp3downloader.activities.FullScreenPlayerActivity;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.activities.SplashActivity;
import com.prinodor.freemusic.mp3downloader.adapters.TitleTabPageAdapter;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.dialogs.Add2PlaylistDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseBottomSheetDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.GuideOpenSettingDialog;
import com.prinodor.freemusic.mp3downloader.extract.ExtractUtils;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyApplicationObserver;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.my.MyNumberPicker;
import com.prinodor.freemusic.mp3downloader.my.MyPicassoTarget;
import com.prinodor.freemusic.mp3downloader.my.MyYouTubePlayerListener;
import com.prinodor.freemusic.mp3downloader.player.MediaButtonReceiver;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.player.PlayerLyricProxy;
import com.prinodor.freemusic.mp3downloader.player.PlayerPlayListProxy;
import com.prinodor.freemusic.mp3downloader.player.PlayerUiController;
import com.prinodor.freemusic.mp3downloader.utils.AppVersionUtils;
import com.prinodor.freemusic.mp3downloader.utils.BlurTransformation;
import com.prinodor.freemusic.mp3downloader.utils.ColorUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.DisplayUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.utils.TextTabLayoutUtils;
import com.prinodor.freemusic.mp3downloader.utils.TimeUtils;
import com.prinodor.freemusic.mp3downloader.views.FloatingWindowView;
import com.prinodor.freemusic.mp3downloader.views.PlayerSeekBar;
import com.prinodor.freemusic.mp3downloader.views.PlayerSurface;
import com.prinodor.freemusic.mp3downloader.views.TouchPassView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.schabi.newpipe.extractor.stream.StreamInfo;

@SuppressLint("ClickableViewAccessibility")
public class FloatingPlayerService extends Service {
    /**
     * mCloseLayoutParams places the separate close-area window along the bottom edge.
     * mPlayerLayoutParams is the single set used for the player window in every mode; each switch
     * method rewrites its size and position and then calls updateFloatPlayerLayout.
     */
    private WindowManager.LayoutParams mCloseLayoutParams, mPlayerLayoutParams; // 浮窗图层参数
    /**
     * The full size is the screen width by a 16:9 height, and the mini size is 30% of each full
     * value. For a 1080 px wide screen: full is 1080 x 607 and mini is 324 x 182.
     */
    private int mFullPlayerWidth, mFullPlayerHeight,
            mMiniPlayerWidth, mMiniPlayerHeight; // PlayerContainer 宽高
    /**
     * Filled only by getScreenParams, which runs once from createFloatingPlayer, so these keep the
     * values read at creation. The two bar heights are logged but not otherwise used in this
     * class.
     */
    private int mScreenWidth, mScreenHeight,
            mNavigationBarHeight, mStatusBarHeight; // 屏幕宽高、导航条与状态栏高度
    /**
     * Pixels per dp. It stays 0 until getScreenParams runs, so the dp conversions in the touch and
     * bottom-bar code read it at the time of use.
     */
    private float mDensity;
    /**
     * mLastMiniX/Y follow every drag move and are persisted as "x==y" on release. mCloseWindowTop
     * is the window y at which the close strip begins; it is measured once after the first layout
     * pass.
     */
    private int mLastMiniX = 0, mLastMiniY = 0, mCloseWindowTop = 0; // 上次播放器位置(上一次退出close状态时)
    /**
     * Stays -1 until the first global layout measures the window. While it is -1, both full modes
     * fall back to WRAP_CONTENT for the window height.
     */
    private int mFloatingWindowFullHeight = -1; // 全屏浮窗高度

    // touch event
    public int mTouchStartX, mTouchStartY, mLastX, mLastY;
    /**
     * Set once a move passes the touch slop. On ACTION_UP, a gesture that never set it is treated
     * as a tap.
     */
    private boolean mIsDrag;

    /**
     * Theme context from the application, used for colors, dialogs and page inflation so they
     * follow the app theme. The close area, by contrast, inflates from the service itself.
     */
    private Context mThemeContext;

    // float player
    private FloatingWindowView mFloatingWindow;
    /**
     * The visibility of mRl_floatingWindow is what showFloatingWindow tests to decide whether a
     * show or hide request still has work to do.
     */
    private RelativeLayout mRl_floatingWindow, mRl_playerContainer, mRl_pageContainer, mBottomMiniBar;
    private ImageView mIv_cover, mIv_coverBg;
    private View mBufferingView;
    private PlayerView mExoPlayerView;
    private PlayerSurface mPlayerSurface;
    private YouTubePlayerView mYouTubePlayerView;

    /**
     * Double-tap zones over the video that seek by FAST_JUMP_SECONDS and play a short scale and
     * fade animation as feedback.
     */
    private TouchPassView mFastForward, mFastRewind;

    private RelativeLayout mRl_fullActionBar; // top bar

    // player controller
    private TextView mSeekStartLabel, mSeekEndLabel;
    private PlayerSeekBar mPlayerSeekBar;
    private TextView mVideoTitle;
    private ImageView mPlayBtn, mNextBtn, mPrevBtn;
    /**
     * mIb_downloading spins without end from initPageContainer. It only swaps in for mIb_download
     * while a remote MP3 download is running, and the download broadcasts swap it back.
     */
    private ImageButton mShuffleBtn, mLoopBtn, mIb_add2playlist, mIb_favorite, mIb_download, mIb_downloading;
    private TextView mTv_audioOnly;

    // alarm timer
    private ImageButton mIb_alarm;
    private TextView mTv_alarmTime;
    /**
     * The running sleep timer, or null. initTiming cancels and clears it, so starting a new one or
     * destroying the service leaves no older countdown behind.
     */
    private CountDownTimer mSleepTiming;

    // tab layout
    private TabLayout mTabLayout;
    private ViewPager mTabViewPager;
    /**
     * Each proxy owns one tab page inflated in initPageContainer and refreshes it when the service
     * asks, for example after the playing flags change.
     */
    private PlayerPlayListProxy mPlaylistProxy;
    private PlayerLyricProxy mLyricProxy;
    /**
     * A toast drawn inside the overlay window so it appears above other apps. toastShow fades it
     * out after a second.
     */
    private TextView mTv_toast;

    // close window
    private View mCloseWindow;
    private ImageView mIv_closeArea;

    // bottom mini bar
    private TextView mMiniBar_title;
    private ImageView mMiniBar_play, mMiniBar_next;

    // ui controller
    private View mPlayerCustomUi;
    /**
     * Drives the custom controls laid over the video. Each mode switch calls its matching changeUi
     * method so these controls fit the new size.
     */
    private PlayerUiController mPlayerUiController;

    // 浮窗类型（供对外使用）：0 mini 浮窗，1 底部 bar，2 全屏，3 视频横屏全屏，4 全屏浮窗
    public static int sPlayerType;
    /**
     * The mode that was left when entering mini. switchToBefore reads it to restore full or
     * landscape video; any other value, including the initial -1, goes to the bottom bar.
     */
    private int mPlayerType_before = -1;

    // broadcast
    public static final String Message_Prev = "com.kuri.music.floating_player_prev",
            Message_Next = "com.kuri.music.floating_player_next",
            Message_Play_Pause = "com.kuri.music.floating_player_play_pause",
            Message_Close = "com.kuri.music.floating_player_close",
            Message_Open = "com.kuri.music.floating_player_open",
            Message_Favorite = "com.kuri.music.floating_player_favorite";
    private FloatingPlayerReceiver mReceiver;

    /**
     * Created by initExoPlayer and set to null by releaseExoPlayer. changePlayer keeps only one of
     * the two players wired up at a time.
     */
    private SimpleExoPlayer mExoPlayer;
    /**
     * Arrives asynchronously in onReady and may still be null before then, so every use checks for
     * null first.
     */
    private YouTubePlayer mYouTubePlayer;
    /**
     * Forwards the duration, the current second, errors and state changes to this service. It is
     * attached and detached as the YouTube side is enabled or released.
     */
    private MyYouTubePlayerListener mYouTubePlayerListener;
    private Player.EventListener mExoPlayerListener;
    private DataRepository mRepository;
    private AppConfig mAppConfig;

    /**
     * One current item for each source type. sIsYtMusic selects which one is live, and the other
     * keeps its last value.
     */
    private LocalMusicVO mCurrentLocalMusic;
    private OnlineMusicVO mCurrentOnlineMusic;
    /**
     * Raised by an embed-blocked error and cleared whenever a new item is loaded. The delayed skip
     * therefore fires only if nothing else was loaded in the meantime.
     */
    private boolean mIsPlayError;
    /**
     * Position in the active queue. Next and previous recompute it from the queue's playing index
     * instead of relying on this stored value.
     */
    private int mCurrentIndex;

    /**
     * Session that claims hardware media buttons and forwards each event to MediaButtonReceiver.
     */
    private MediaSessionCompat mMediaSession;
    private ComponentName mComponentName;
    private MediaButtonReceiver mMediaButtonReceiver;

    private Random mRandom = new Random();
    /**
     * Shuffle and repeat-one exclude each other: each toggle switches the other off first. Both
     * are persisted and restored by initConfig.
     */
    private boolean mIsShuffle = false, mIsRepeatOne = false;

    /**
     * Main-thread handler. The MediaSession callback and the delayed skip after a play error both
     * run on it.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * ExoPlayer progress is read here by polling once a second, while the YouTube player pushes
     * its position through onCurrentSecond.
     */
    private Handler mCurrentPositionHandler;
    private Runnable mCurrentPositionRunnable;

    /**
     * The last cover requested for the notification. A repeat of the same URL skips the reload,
     * and a failed load clears it so the next update tries again.
     */
    private String mLastCoverUrl;
    /**
     * Public static state read by other screens. sIsYtMusic picks the player source, sIsAudioOnly
     * sends online tracks through ExoPlayer, and sIsScreenOff blocks playback when the background
     * permission is missing.
     */
    public static boolean sIsAudioOnly, sIsPlaying, sIsFM, sIsYtMusic = true, sIsScreenOff, sIsServiceRunning, sIsMiniFloatingPlayer;
    /**
     * Playing state captured at screen off, so that unlocking resumes only if playback was running
     * before.
     */
    private static boolean sIsBeforeScreenOffPlaying;

    // notification
    public static final String NOTIFICATION_CHANNEL_ID = "player_notification";
    public static final String NOTIFICATION_CHANNEL_NAME = "Player notification";
    /**
     * The single id shared by startForeground, every notify call and the cancel in onDestroy.
     */
    public static final int NOTIFICATION_ID = 2020;
    private NotificationManagerCompat mNotificationManager;
    private NotificationCompat.Builder mNotificationBuilder;
    private String mLastCoverUriPath;

    /**
     * Broadcast actions other components send to drive the overlay. Each one must also be added in
     * registerReceiver, or it will not be delivered.
     */
    public static final String MSG_SHOW_FLOATING_WINDOW = "msg_show_floating_window",
            MSG_HIDE_FLOATING_WINDOW = "msg_hide_floating_window",
            MSG_SWITCH_MINI = "msg_switch_mini",
            MSG_SWITCH_FULL = "msg_switch_full",
            MSG_SWITCH_VIDEO_FULL = "msg_switch_video_full",
            MSG_SWITCH_BOTTOM_BAR = "msg_switch_bottom_bar",
            MSG_SWITCH_BEFORE = "msg_switch_before",
            MSG_UPDATE_LYRICS = "msg_update_lyrics",
            MSG_ADD_SUCCESS = "msg_add_success",
            MSG_ADD_FAILED = "msg_add_failed",
            MSG_DOWNLOAD_ADD_SUCCESS = "msg_download_add_success",
            MSG_DOWNLOAD_ADD_FAILED = "msg_download_add_failed",
            MSG_LYRICS_FEEDBACK_SUCCESS = "msg_lyrics_feedback_success",
            MSG_LYRICS_FEEDBACK_FAILED = "msg_lyrics_feedback_failed",
            MSG_CURRENT_DOWNLOAD_NOT = "msg_current_download_not",
            MSG_CURRENT_DOWNLOAD_DONE = "msg_current_download_done",
            MSG_SETTING_RINGTONE_SUCCESS = "msg_setting_ringtone_success",
            MSG_SETTING_RINGTONE_FAILED = "msg_setting_ringtone_failed",
            MSG_AD_OPENED = "msg_ad_opened",
            MSG_AD_CLOSED = "msg_ad_closed",
            MSG_NOTIFY_DATA_CHANGED = "msg_notify_data_changed";

    /**
     * Seconds jumped by a double tap on either side of the video, forward on the right and back on
     * the left.
     */
    public static final int FAST_JUMP_SECONDS = 10;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        registerMediaButtonReceiver();
        sIsScreenOff = false;
        sIsServiceRunning = true;
        // Starts in full mode because createFloatingPlayer opens the full-screen activity with the
        // player at full height.
        sPlayerType = Constants.PlayerType.PLAYER_TYPE_FULL;
        mRepository = BasicApp.getInstance().getRepository();
        mAppConfig = BasicApp.getInstance().getAppConfig();
        // Order matters here. initConfig loads shuffle, repeat and audio-only before initView
        // colors the buttons from them. initView must create the views before createFloatingPlayer
        // adds the window, and the notification builder must exist before any track updates it.
        initConfig();
        initView();
        initNotification();
        createFloatingPlayer();
        registerReceiver();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        System.out.println("---- 手动杀进程");
        // Removing the app from recents takes down both overlay windows and stops the service.
        closeAll();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as after a system restart, carries no track, so nothing is played.
        if (intent != null) {
            try {
                OnlineMusicVO onlineMusic = intent.getParcelableExtra("onlineMusic");
                LocalMusicVO localMusic = intent.getParcelableExtra("localMusic");
                // With "playback" set, playback resumes from the progress onDestroy saved;
                // otherwise the track starts at 0. mSeekBarProgress is read and reset by whichever
                // player loads next.
                if (intent.getBooleanExtra("playback", false)) {
                    mSeekBarProgress = PrefsUtils.getInt("key_last_playback_progress", 0);
                } else {
                    mSeekBarProgress = 0;
                }
                // The presence of an online item decides the source, so an intent with only a
                // local item sets sIsYtMusic to false.
                sIsYtMusic = onlineMusic != null;
                // In the full player the share and YouTube buttons follow the new track's type.
                if (sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL) {
                    mPlayerUiController.changeUi_full();
                }
                if (sIsYtMusic) {
                    playYoutubeMusic(onlineMusic);
                } else {
                    playNormalMusic(localMusic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The default Service result, START_STICKY on current API levels, may restart the service
        // with a null intent, which the check above handles.
        return super.onStartCommand(intent, flags, startId);
    }

    private void registerMediaButtonReceiver() {
        // Plays and immediately stops a short bundled sound, then releases it, before the session
        // is created.
        MediaPlayer mp = MediaPlayer.create(this, R.raw.sound);
        mp.start();
        mp.stop();
        mp.release();
        // Enables the manifest component at runtime; DONT_KILL_APP keeps the process alive while
        // the setting changes.
        mComponentName = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        getPackageManager().setComponentEnabledSetting(
                mComponentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        mMediaButtonReceiver = new MediaButtonReceiver();
        // The session is tied to the receiver component, but the callback below still handles each
        // button event itself.
        mMediaSession = new MediaSessionCompat(this, "media_button",
                mComponentName, null);
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // Each button event is passed straight to MediaButtonReceiver. Returning true
                // marks the event as handled, so the session does no default processing.
                mMediaButtonReceiver.onReceive(FloatingPlayerService.this, mediaButtonEvent);
                return true;
            }
        }, mHandler);
        // Only an active session receives media buttons.
        if (!mMediaSession.isActive()) mMediaSession.setActive(true);
    }

    private void unregisterMediaButtonReceiver() {
        // The null check covers a destroy that happens before the session was created.
        if (mMediaSession != null) {
            mMediaSession.setCallback(null);
            mMediaSession.release();
        }
    }

    private void initConfig() {
        // Flags persisted by the last run. initPageContainer and updateControllerPage later force
        // sIsAudioOnly off when download permission is missing.
        sIsAudioOnly = PrefsUtils.getBoolean("key_audio_only", false);
        mIsShuffle = PrefsUtils.getBoolean("key_player_is_shuffle", false);
        mIsRepeatOne = PrefsUtils.getBoolean("key_player_is_repeat_one", false);
    }

    @Override
    public void onDestroy() {
        System.out.println("---- floating service destroy");
        // Tells receivers of the wave broadcasts to stop, since playback ends with the service.
        sendBroadcast(new Intent("com.kuri.stop_wave"));
        // Saves the progress in seconds, so a later start with "playback" can resume there.
        PrefsUtils.putInt("key_last_playback_progress", mPlayerSeekBar.getProgress());
        // Finishes the full-screen activity and hides the in-app bottom bar, because no player
        // remains.
        EventBus.getDefault().post(new MessageEvent("full_screen_activity_finish"));
        EventBus.getDefault().post(new MessageEvent("msg_hide_bottom_bar"));
        EventBus.getDefault().unregister(this);
        unregisterMediaButtonReceiver();
        mPlayerUiController.destroy();
        // Cancels any pending sleep timer so it cannot call pause after the players are released.
        initTiming();
        cancelNotification();
        // Pairs with the registration done in onCreate.
        unregisterReceiver(mReceiver);
        releaseExoPlayer();
        releaseYtPlayer();
        // Releases the embedded web player view after releaseYtPlayer has unwired the listener.
        mYouTubePlayerView.release();
        sIsPlaying = false;
        // Posted after sIsPlaying is cleared, so subscribers read the stopped state.
        EventBus.getDefault().post(new MessageEvent("msg_player_state_changed"));
        sIsServiceRunning = false;
        sIsMiniFloatingPlayer = false;

        if (mPlaylistProxy != null) mPlaylistProxy.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service. Other components talk to it through broadcasts and EventBus, not a
        // binder.
        return null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the locale the app chose, so getString in this service returns the same language
        // as the activities.
        if (BasicApp.getInstance().mLocale != null) {
            Configuration config = newBase.getResources().getConfiguration();
            config.setLocale(BasicApp.getInstance().mLocale);
            Context context = newBase.createConfigurationContext(config);
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    private void getScreenParams() {
        // Display size in pixels comes from DisplayUtils. The status and navigation bar heights
        // are kept only for the log below.
        DisplayMetrics DM = DisplayUtils.getDisplayMetrics(this);
        mScreenHeight = DM.heightPixels;
        mScreenWidth = DM.widthPixels;
        mNavigationBarHeight = DisplayUtils.getNavigationBarHeight(this);
        mStatusBarHeight = DisplayUtils.getStatusBarHeight(this);
        mDensity = DM.density;

        System.out.println(
                String.format("---- screen : %s * %s  (status: %s , navigation: %s)",
                        mScreenHeight, mScreenWidth, mStatusBarHeight, mNavigationBarHeight)
        );
    }

    /**
     * GONE rather than INVISIBLE, so the hidden close view takes no layout space in its window.
     */
    public void showCloseArea(boolean isShow) {
        if (isShow) {
            mCloseWindow.setVisibility(View.VISIBLE);
        } else {
            mCloseWindow.setVisibility(View.GONE);
        }
    }

    private void initView() {
        // Inflates with the theme context so attributes resolve against the app theme. The root
        // gets no parent because it is added to the WindowManager later.
        LayoutInflater inflater = LayoutInflater.from(mThemeContext = BasicApp.getInstance().getThemeContext());
        mFloatingWindow = (FloatingWindowView) inflater.inflate(R.layout.floating_player, null);
        // bottom mini bar
        mBottomMiniBar = mFloatingWindow.findViewById(R.id.bottom_miniBar);
        // page container
        mRl_floatingWindow = mFloatingWindow.findViewById(R.id.rl_floatingWindow);
        mRl_playerContainer = mFloatingWindow.findViewById(R.id.rl_playerContainer);
        mRl_pageContainer = mFloatingWindow.findViewById(R.id.rl_pageContainer);
        // video container
        mPlayerSurface = mFloatingWindow.findViewById(R.id.player_surface);
        mYouTubePlayerView = mFloatingWindow.findViewById(R.id.youtube_player_view);
        mPlayerCustomUi = mFloatingWindow.findViewById(R.id.player_custom_ui);
        mIv_cover = mFloatingWindow.findViewById(R.id.iv_cover);
        mIv_coverBg = mFloatingWindow.findViewById(R.id.iv_cover_bg);
        mExoPlayerView = mFloatingWindow.findViewById(R.id.exo_player_view);
        mBufferingView = mFloatingWindow.findViewById(R.id.view_buffering);

        // tab layout
        mTabLayout = mFloatingWindow.findViewById(R.id.tabLayout);
        mTabViewPager = mFloatingWindow.findViewById(R.id.viewPager);
        mTv_toast = mFloatingWindow.findViewById(R.id.tv_toast);

        mFastForward = mFloatingWindow.findViewById(R.id.fastForward);
        mFastRewind = mFloatingWindow.findViewById(R.id.fastRewind);
        // Double taps on the right zone jump forward, and double taps on the left zone jump back.
        mFastForward.setOnDoubleClick(() -> {
            fastJumpSeconds(FAST_JUMP_SECONDS);
        });
        mFastRewind.setOnDoubleClick(() -> {
            fastJumpSeconds(-FAST_JUMP_SECONDS);
        });

        // fullFloating 模式显示的 action bar
        mRl_fullActionBar = mFloatingWindow.findViewById(R.id.rl_fullActionBar);
        // Buttons of the action bar shown in full-floating mode: shrink to the bubble, reopen the
        // app, or close everything.
        mFloatingWindow.findViewById(R.id.fullActionBar_mini).setOnClickListener(v -> switchToMini());
        mFloatingWindow.findViewById(R.id.fullActionBar_home).setOnClickListener(v -> returnApplication());
        mFloatingWindow.findViewById(R.id.fullActionBar_close).setOnClickListener(v -> closeAll());

        // Wraps the custom UI layer above the video. Mode switches, state changes and time updates
        // are all forwarded to it.
        mPlayerUiController = new PlayerUiController(mPlayerCustomUi);

        // These calls only register callbacks, so they need neither player to exist yet.
        initPlayerTouchListener();
        initYtPlayerListener();
        initExoPlayerListener();
        initMiniBar();
        initPageContainer(inflater);
    }

    private void initMiniBar() {
        mMiniBar_title = mBottomMiniBar.findViewById(R.id.miniBar_title);
        mMiniBar_play = mBottomMiniBar.findViewById(R.id.miniBar_play);
        mMiniBar_next = mBottomMiniBar.findViewById(R.id.miniBar_next);
        // Tapping the body of the bar expands to full mode, while its play and next buttons act
        // without changing mode.
        mBottomMiniBar.setOnClickListener(v -> switchToFull());
        mMiniBar_next.setOnClickListener(v -> nextSong());
        mMiniBar_play.setOnClickListener(v -> playPauseSong());
    }

    private void initYtPlayerListener() {
        // Replaces the library's default controls with an empty layout, so only the app's own
        // overlay UI shows.
        mYouTubePlayerView.inflateCustomPlayerUi(R.layout.empty);
        mYouTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                // onReady is the first point at which the player exists. A track cued before this
                // is loaded now with its pending start offset.
                mYouTubePlayer = youTubePlayer;
                mYouTubePlayer.addListener(mYouTubePlayerListener);
                mHasInitYtPlayer = true;
                // Loads here only for online video. In audio-only mode ExoPlayer plays the track
                // instead.
                if (sIsYtMusic && mCurrentOnlineMusic != null && !sIsAudioOnly) {
                    // The offset is in seconds and is cleared after use, so a later load starts at
                    // 0.
                    mYouTubePlayer.loadVideo(mCurrentOnlineMusic.getVideoId(), mSeekBarProgress);
                    mSeekBarProgress = 0;
                }

            }
        });

        mYouTubePlayerListener = new MyYouTubePlayerListener() {
            @Override
            public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
                // Whole seconds. The seek bar, its labels and the overlay UI all work in seconds.
                updateSeekBarDuration((int) duration);
            }

            @Override
            public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
                updateSeekBarCurrentTime((int) second);
            }

            @Override
            public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {
                System.out.println("---- play error: " + error.name());
                // Only the embed-blocked error schedules a skip; any other error is just logged.
                if (error == PlayerConstants.PlayerError.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER) {
                    mIsPlayError = true;
                    mHandler.postDelayed(() -> {
                        if (mIsPlayError) nextSong(); // 5秒内还未播放成功，则跳过此歌
                    }, 5000);
                }
            }

            @Override
            public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
                onYtPlayerStateChange(state);
            }
        };
    }

    private void initExoPlayerListener() {
        mExoPlayerListener = new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(@Player.State int state) {
                switch (state) {
                    case Player.STATE_BUFFERING:
                        mBufferingView.setVisibility(View.VISIBLE);
                        break;
                    case Player.STATE_READY:
                        mBufferingView.setVisibility(View.INVISIBLE);
                        // Duration is known once the player is ready. Milliseconds are divided by
                        // 1000, so 215400 ms gives 215 s.
                        updateSeekBarDuration((int) (mExoPlayer.getDuration() / 1000));
                        break;
                    // ENDED comes from ExoPlayer, which plays both local files and audio-only
                    // online streams, so it checks sIsYtMusic to replay or advance in the right
                    // queue.
                    case Player.STATE_ENDED: {
                        // With repeat-one, the current track restarts from 0.
                        if (mIsRepeatOne) {
                            if (sIsYtMusic) playYoutubeMusic(mCurrentOnlineMusic);
                            else playNormalMusic(mCurrentLocalMusic);
                        } else nextSong();
                    }
                    break;
                    default:
                        break;
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Mirrors ExoPlayer's state into the shared static flag before telling the wave
                // receivers, EventBus subscribers and the buttons.
                sIsPlaying = isPlaying;
                if (sIsPlaying) {
                    sendBroadcast(new Intent("com.kuri.start_wave"));
                } else {
                    sendBroadcast(new Intent("com.kuri.stop_wave"));
                }
                EventBus.getDefault().post(new MessageEvent("msg_player_state_changed"));
                updatePlayPauseBtn();
            }
        };

        // 每秒轮询 ExoPlayer 播放进度
        mCurrentPositionHandler = new Handler();
        // Reposts itself every second once initExoPlayer starts it, and releaseExoPlayer removes
        // the pending post. It only reads the position while ExoPlayer is the active source and
        // playing.
        mCurrentPositionRunnable = () -> {
            if ((!sIsYtMusic) || sIsAudioOnly) {
                if (sIsPlaying && mExoPlayer != null) {
                    updateSeekBarCurrentTime((int) (mExoPlayer.getCurrentPosition() / 1000));
                }
            }
            mCurrentPositionHandler.postDelayed(mCurrentPositionRunnable, 1000);
        };
    }

    private void initPageContainer(LayoutInflater inflater) {
        @SuppressLint("InflateParams") View controllerPage = inflater.inflate(R.layout.player_controller, null);
        mVideoTitle = controllerPage.findViewById(R.id.video_title);

        // 播放暂停、下一曲、上一曲
        mPlayBtn = controllerPage.findViewById(R.id.play_button);
        // The dark theme has its own play icon. updatePlayPauseBtn repeats this choice on every
        // state change.
        if (BasicApp.getInstance().mIsDarkTheme) {
            mPlayBtn.setImageResource(R.drawable.ic_icon_play_dark);
        }
        mPlayBtn.setOnClickListener(v -> playPauseSong());
        mNextBtn = controllerPage.findViewById(R.id.next_button);
        mNextBtn.setOnClickListener(v -> nextSong());
        mPrevBtn = controllerPage.findViewById(R.id.prev_button);
        mPrevBtn.setOnClickListener(v -> preSong());
        mShuffleBtn = controllerPage.findViewById(R.id.shuffle_button);
        mShuffleBtn.setOnClickListener(v -> toggleShuffle());
        mLoopBtn = controllerPage.findViewById(R.id.repeat_button);
        mLoopBtn.setOnClickListener(v -> toggleLoop());
        // Restores the look of the buttons for shuffle and repeat-one states that were persisted
        // from the last run.
        if (mIsShuffle) {
            mShuffleBtn.setColorFilter(ColorUtils.getColorByAttributeId(mThemeContext, R.attr.my_primary_color));
        }
        if (mIsRepeatOne) {
            mLoopBtn.setImageResource(R.drawable.ic_icon_repeat_one);
            mLoopBtn.setColorFilter(ColorUtils.getColorByAttributeId(mThemeContext, R.attr.my_primary_color));
        }
        mIb_add2playlist = controllerPage.findViewById(R.id.ib_add2playlist);
        mIb_favorite = controllerPage.findViewById(R.id.ib_favorite);
        mIb_favorite.setOnClickListener(v -> addToFavorite());
        mIb_download = controllerPage.findViewById(R.id.ib_download);
        mIb_downloading = controllerPage.findViewById(R.id.ib_downloading);
        // download anim
        downloadingAnim(mIb_downloading);
        // Storage permission is needed first. A remote MP3 local item downloads directly and swaps
        // in the spinner, while an online item goes through downloadWithCount.
        mIb_download.setOnClickListener(v -> {
            if (!DownloadUtils.hasExternalStoragePermission(mThemeContext)) {
                new GuideOpenSettingDialog(mThemeContext).show();
                return;
            }
            // isMP3 is true only for local items whose path starts with http.
            if (isMP3() && mCurrentLocalMusic != null) {
                mIb_download.setVisibility(View.INVISIBLE);
                mIb_downloading.setVisibility(View.VISIBLE);
                DownloadUtils.downloadMP3(mThemeContext, mCurrentLocalMusic);
            } else if (mCurrentOnlineMusic != null) {
                DownloadUtils.downloadWithCount(mThemeContext, mCurrentOnlineMusic);
            }
        });
        mTv_audioOnly = controllerPage.findViewById(R.id.tv_audioOnly);
        // Flipping audio-only reloads the current online track at the same second.
        // cueVideo_youtube then picks ExoPlayer or the YouTube player from the new flag.
        mTv_audioOnly.setOnClickListener(v -> {
            toggleAudioOnly();
            mSeekBarProgress = mPlayerSeekBar.getProgress();
            cueVideo_youtube();
        });
        // Without download permission, the audio-only and download buttons are hidden and
        // audio-only is forced off, overriding the saved preference.
        if (DownloadPermissionUtils.hasDownloadPermission()) {
            mTv_audioOnly.setVisibility(View.VISIBLE);
            mIb_download.setVisibility(View.VISIBLE);
        } else {
            mTv_audioOnly.setVisibility(View.GONE);
            mIb_download.setVisibility(View.GONE);
            sIsAudioOnly = false;
        }
        // The switcher flips between the controls and the sleep-timer picker.
        final ViewSwitcher switcher = controllerPage.findViewById(R.id.viewSwitcher);
        switcher.setInAnimation(this, R.anim.circle_in_400);
        switcher.setOutAnimation(this, R.anim.circle_out_400);
        mIb_alarm = controllerPage.findViewById(R.id.ib_alarm);
        mIb_alarm.setOnClickListener((view -> switcher.showNext()));
        controllerPage.findViewById(R.id.iv_closeView2).setOnClickListener((view -> switcher.showPrevious()));
        mTv_alarmTime = controllerPage.findViewById(R.id.tv_alarmTime);
        mTv_alarmTime.setVisibility(View.INVISIBLE);
        // Hours run from 0 to 23. The minute picker holds indices 0 to 11 shown as 5-minute steps
        // and starts at index 6, which is 30 minutes.
        MyNumberPicker pickerHour = controllerPage.findViewById(R.id.picker_hour);
        pickerHour.setMinValue(0);
        pickerHour.setMaxValue(23);
        String[] minute = {"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
        MyNumberPicker pickerMinute = controllerPage.findViewById(R.id.picker_minute);
        pickerMinute.setDisplayedValues(minute);
        pickerMinute.setMaxValue(minute.length - 1);
        pickerMinute.setValue(6);
        controllerPage.findViewById(R.id.timing_confirm).setOnClickListener((view -> {
            // The minute picker returns an index, so index 6 reads as "30"; with hour 1 that asks
            // for 1 h 30 min.
            onTimingConfirm(pickerHour.getValue(), Integer.parseInt(minute[pickerMinute.getValue()]));
            switcher.showPrevious();
        }));
        controllerPage.findViewById(R.id.timing_cancel).setOnClickListener((view -> {
            onTimingCancel();
            switcher.showPrevious();
        }));

        mSeekStartLabel = controllerPage.findViewById(R.id.seekstart_label);
        mSeekEndLabel = controllerPage.findViewById(R.id.seekend_label);

        mPlayerSeekBar = controllerPage.findViewById(R.id.player_seekbar);
        // No listener is set here. User seeks reach the player through the
        // msg_user_tracking_seek_bar event handled in onEvent.
        mPlayerSeekBar.setOnSeekBarChangeListener(null);

        // playlist page
        @SuppressLint("InflateParams") View playListPage = inflater.inflate(R.layout.player_playlist, null);
        // The playlist page is handed to its proxy, which fills it and is refreshed by
        // highlightCurrentPlaying and MSG_NOTIFY_DATA_CHANGED.
        mPlaylistProxy = new PlayerPlayListProxy(mThemeContext, playListPage);

        // lyric page
        View lyricPage;
        // The lyric layout and the proxy's mode both depend on download permission.
        if (DownloadPermissionUtils.hasDownloadPermission()) {
            lyricPage = inflater.inflate(R.layout.player_lyric, null);
            mLyricProxy = new PlayerLyricProxy(mThemeContext, lyricPage, true);
        } else {
            lyricPage = inflater.inflate(R.layout.player_lyric_no_permission, null);
            mLyricProxy = new PlayerLyricProxy(mThemeContext, lyricPage, false);
        }

        // Page order is playlist, controller, lyrics. Index 1 is the controller, which is shown
        // first, and the titles must keep the same order.
        List<View> viewList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        viewList.add(playListPage);
        viewList.add(controllerPage);
        viewList.add(lyricPage);

        titleList.add(getString(R.string.player_playlist));
        titleList.add(getString(R.string.playing));
        titleList.add(getString(R.string.lyric));

        TitleTabPageAdapter adapter = new TitleTabPageAdapter(viewList, titleList);
        mTabViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mTabViewPager);
        mTabViewPager.setCurrentItem(1);
        // Custom tab views with index 1 selected, matching the page shown first.
        TextTabLayoutUtils.setCustomTab(mThemeContext, mTabLayout, titleList, 1);
    }

    private void downloadingAnim(ImageButton imageButton) {
        // An endless linear spin of one turn per second. It keeps running even while the button is
        // hidden.
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(imageButton, "rotation", 0f, 360f);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setDuration(1000);
        rotationAnimator.start();
    }

    // 底部关闭区域
    private void initCloseArea() {
        // Inflated with the service's own context, not the theme context.
        @SuppressLint("InflateParams") View closeView = LayoutInflater.from(this).inflate(R.layout.player_closearea, null);
        mCloseWindow = closeView;
        mIv_closeArea = closeView.findViewById(R.id.iv_closeArea);
        mCloseWindow.setVisibility(View.GONE);
    }

    private void initLayoutParams() {
        // 关闭区域图层参数
        mCloseLayoutParams = new WindowManager.LayoutParams();

        // Overlay windows need TYPE_APPLICATION_OVERLAY on Android O and later; older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mCloseLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mCloseLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // A transparent format lets the clear parts of the window show what lies behind it.
        mCloseLayoutParams.format = PixelFormat.TRANSPARENT;
        mCloseLayoutParams.x = 0;
        mCloseLayoutParams.y = 0;
        mCloseLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mCloseLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mCloseLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 不可聚焦 | 区域外触摸透传
        // Anchored to the bottom, so the close strip sits at the bottom edge whatever its height.
        mCloseLayoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        mCloseLayoutParams.windowAnimations = R.style.Anim_slide_vertical;

        // 通用图层参数
        mPlayerLayoutParams = new WindowManager.LayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPlayerLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mPlayerLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        mPlayerLayoutParams.format = PixelFormat.TRANSPARENT;
        mPlayerLayoutParams.x = 0;
        mPlayerLayoutParams.y = 0;
        mPlayerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mPlayerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Top-left gravity makes x and y absolute screen offsets, which the drag code and the
        // stored mini position rely on.
        mPlayerLayoutParams.gravity = Gravity.START | Gravity.TOP;
        mPlayerLayoutParams.windowAnimations = R.style.Anim_slide_vertical;
        // Not focusable, so the overlay never takes key input away from the app beneath it.
        mPlayerLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 不允许聚焦
    }

    private void createFloatingPlayer() {
        getScreenParams();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        mFullPlayerWidth = mScreenWidth;
        // Integer division truncates. A 720 px screen gives 405, with a mini size of 216 x 121.
        mFullPlayerHeight = mFullPlayerWidth * 9 / 16;
        mMiniPlayerWidth = Double.valueOf(mScreenWidth * 0.3).intValue();
        mMiniPlayerHeight = Double.valueOf(mFullPlayerHeight * 0.3).intValue();

        // Stored as "x==y". The default "-1==-1" means no position has been saved yet.
        String[] arr = PrefsUtils.getString("key_mini_player_last_coordinate", "-1==-1").split("==");
        int x = Integer.parseInt(arr[0]);
        int y = Integer.parseInt(arr[1]);
        if (x == -1 && y == -1) {
            // 默认靠近右下角，向上偏移3个高度
            mLastMiniX = mScreenWidth - mMiniPlayerWidth;
            mLastMiniY = mScreenHeight - mMiniPlayerHeight * 3;
        } else {
            mLastMiniX = x;
            mLastMiniY = y;
        }

        // The layout params and the close view must exist before addView uses them.
        initLayoutParams();
        initCloseArea();

        // 初始状态为全屏播放器
        mRl_playerContainer.getLayoutParams().height = mFullPlayerHeight;
        // Both windows stay attached for the service's whole lifetime. Mode changes only resize
        // the player window, and closeAll removes both.
        wm.addView(mCloseWindow, mCloseLayoutParams);
        wm.addView(mFloatingWindow, mPlayerLayoutParams);

        // onCreate获取不到 mFloatingWindow.getMeasuredHeight
        mFloatingWindow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The full-window height is kept for the full modes, and it also fixes where the
                // close zone begins.
                mFloatingWindowFullHeight = mFloatingWindow.getMeasuredHeight();

                mCloseWindow.measure(0, 0);
                // The close zone starts where the close view begins at the bottom of the window. A
                // 2200 px window with a 300 px close view gives 1900.
                mCloseWindowTop = mFloatingWindowFullHeight - mCloseWindow.getMeasuredHeight();
                mFloatingWindow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Clears the activity's static landscape flag before opening it.
        FullScreenPlayerActivity.sIsBeforeDestroyLandscape = false;
        openFullScreenActivity();
    }

    private void openFullScreenActivity() {
        Intent intent = new Intent(this, FullScreenPlayerActivity.class);
        // NEW_TASK is required when a Service starts an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void onTimingConfirm(int hour, int minute) {
        // A choice of 0:00 cancels the timer instead of starting one.
        if (hour == 0 && minute == 0) {
            // cancel timing
            onTimingCancel();
            return;
        }
        // Shown unpadded at first, for example "0:5". The countdown ticks then rewrite it in
        // zero-padded form.
        mTv_alarmTime.setText(hour + ":" + minute);
        mTv_alarmTime.setVisibility(View.VISIBLE);
        // Cancels any earlier timer, so only the new one can pause playback.
        initTiming();
        // The value is a count of seconds. For 1 h 30 min it is 5400, so the timer runs 5,400,000
        // ms and ticks once a minute.
        int timeMillis = hour * 3600 + minute * 60; // 秒数
        mSleepTiming = new CountDownTimer(timeMillis * 1000L, 60 * 1000L) {
            /**
             * 每隔countDownInterval毫秒会回调一次onTick()方法
             */
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds to the nearest second: 5,399,998 ms becomes 5,400,000.
                long millis = (long) (millisUntilFinished / 1000.0 + 0.5) * 1000;
                System.out.println("---- " + millis);

                // Splits into hours and leftover minutes. 5,340,000 ms gives 1 and 29, shown as
                // "01:29".
                long hour = millis / (60 * 60 * 1000);
                long min = millis % (60 * 60 * 1000) / (60 * 1000);

                String hh = hour + "";
                String mm = min + "";
                if (hour < 10) {
                    hh = "0" + hh;
                }
                if (min < 10) {
                    mm = "0" + mm;
                }
                mTv_alarmTime.setText(hh + ":" + mm);
            }

            /**
             * 倒计时结束后回调这个方法
             */
            @Override
            public void onFinish() {
                // On expiry, playback pauses and the timer is cleared, leaving the picker free for
                // a new one.
                mTv_alarmTime.setVisibility(View.INVISIBLE);
                pause();
                initTiming();
            }
        };
        mSleepTiming.start();
    }

    private void onTimingCancel() {
        mTv_alarmTime.setVisibility(View.INVISIBLE);
        initTiming();
    }

    private void initTiming() {
        // Does nothing when no timer is set.
        if (mSleepTiming != null) {
            mSleepTiming.cancel();
            mSleepTiming = null;
        }
    }

    private void playPauseSong() {
        // Without the background permission, controls are ignored while the screen is off. The
        // same guard sits in play, the track-change methods and cueVideo.
        if (sIsScreenOff && !DownloadPermissionUtils.hasBbPermission()) return;
        // sIsPlaying reflects whichever player reported its state last.
        if (sIsPlaying) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Records whether playback was running when an ad opened, so onAdClosed resumes only in that
     * case.
     */
    private boolean beforeAdOpenedPlaying;
    private void onAdOpened() {
        if (sIsPlaying) {
            pause();
            beforeAdOpenedPlaying = true;
        } else {
            beforeAdOpenedPlaying = false;
        }
        // The extra argument stops hiding from posting the hide_dialog event it would normally
        // send.
        showFloatingWindow(false, false); // do not post hide_dialog
    }

    private void onAdClosed() {
        // Resumes only if playback was running before the ad, then brings the overlay back.
        if (beforeAdOpenedPlaying) play();
        showFloatingWindow(true);
    }

    /**
     * Redraws every play/pause indicator from sIsPlaying: controller, mini bar, notification and
     * the custom video UI.
     */
    private void updatePlayPauseBtn() {
        if (sIsPlaying) {
            if (BasicApp.getInstance().mIsDarkTheme) {
                mPlayBtn.setImageResource(R.drawable.ic_icon_pause_dark);
            } else {
                mPlayBtn.setImageResource(R.drawable.ic_icon_pause);
            }
            mMiniBar_play.setImageResource(R.drawable.ic_icon_bottom_bar_pause);
        } else {
            if (BasicApp.getInstance().mIsDarkTheme) {
                mPlayBtn.setImageResource(R.drawable.ic_icon_play_dark);
            } else {
                mPlayBtn.setImageResource(R.drawable.ic_icon_play);
            }
            mMiniBar_play.setImageResource(R.drawable.ic_icon_bottom_bar_play);
        }
        updateNotification();
        mPlayerUiController.updatePlayPauseBtn();
    }

    private void onYtPlayerStateChange(PlayerConstants.PlayerState state) {
        switch (state) {
            case BUFFERING: {
                mBufferingView.setVisibility(View.VISIBLE);
            }
            break;
            case PLAYING: {
                sIsPlaying = true;
                mBufferingView.setVisibility(View.INVISIBLE);
                // Without background permission, playback that starts while the screen is off is
                // paused at once, and the method returns before the button update.
                if (sIsScreenOff && !DownloadPermissionUtils.hasBbPermission()) {
                    pause();
                    return;
                }

                sendBroadcast(new Intent("com.kuri.start_wave"));
            }
            break;
            case PAUSED:
                sIsPlaying = false;
                mBufferingView.setVisibility(View.INVISIBLE);
                sendBroadcast(new Intent("com.kuri.stop_wave"));
                break;
            case UNSTARTED:
                sIsPlaying = false;
                sendBroadcast(new Intent("com.kuri.stop_wave"));
                break;
            // Repeat-one reloads the same video from the start; otherwise it advances. Either way,
            // the screen-off guard inside those methods can block the load.
            case ENDED: {
                sIsPlaying = false;
                mBufferingView.setVisibility(View.INVISIBLE);
                if (mIsRepeatOne) {
                    playYoutubeMusic(mCurrentOnlineMusic);
                } else {
                    nextSong();
                }
                sendBroadcast(new Intent("com.kuri.stop_wave"));
            }
            default:
                break;
        }
        // Runs after every state except the screen-off pause above.
        updatePlayPauseBtn();
    }

    private void onBackEvent() {
        // Back from landscape video rotates to portrait; from any other mode, the player collapses
        // to the bottom bar.
        if (sPlayerType == Constants.PlayerType.PLAYER_TYPE_VIDEO_FULL) {
            EventBus.getDefault().post(new MessageEvent("full_screen_activity_portrait"));
        } else {
            switchToBottomBar();
        }
    }

    private void registerReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.setPriority(1000);
        // System events: screen off and unlock gate playback, a dialog close catches Home and
        // Recents, and headset events pause on disconnect.
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mFilter.addAction(Intent.ACTION_USER_PRESENT);
        mFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        mFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);

        mFilter.addAction(MSG_SHOW_FLOATING_WINDOW);
        mFilter.addAction(MSG_HIDE_FLOATING_WINDOW);
        mFilter.addAction(MSG_SWITCH_MINI);
        mFilter.addAction(MSG_SWITCH_FULL);
        mFilter.addAction(MSG_SWITCH_VIDEO_FULL);
        mFilter.addAction(MSG_SWITCH_BOTTOM_BAR);
        mFilter.addAction(MSG_SWITCH_BEFORE);
        mFilter.addAction(MSG_UPDATE_LYRICS);
        mFilter.addAction(MSG_ADD_SUCCESS);
        mFilter.addAction(MSG_ADD_FAILED);
        mFilter.addAction(MSG_DOWNLOAD_ADD_SUCCESS);
        mFilter.addAction(MSG_DOWNLOAD_ADD_FAILED);
        mFilter.addAction(MSG_LYRICS_FEEDBACK_SUCCESS);
        mFilter.addAction(MSG_LYRICS_FEEDBACK_FAILED);
        mFilter.addAction(MSG_CURRENT_DOWNLOAD_NOT);
        mFilter.addAction(MSG_CURRENT_DOWNLOAD_DONE);
        mFilter.addAction(MSG_SETTING_RINGTONE_SUCCESS);
        mFilter.addAction(MSG_SETTING_RINGTONE_FAILED);
        mFilter.addAction(MSG_AD_OPENED);
        mFilter.addAction(MSG_AD_CLOSED);
        mFilter.addAction(MSG_NOTIFY_DATA_CHANGED);

        mFilter.addAction(Message_Prev);
        mFilter.addAction(Message_Close);
        mFilter.addAction(Message_Open);
        mFilter.addAction(Message_Favorite);
        mFilter.addAction(Message_Next);
        mFilter.addAction(Message_Play_Pause);

        mReceiver = new FloatingPlayerReceiver();
        // Not exported, so other apps cannot deliver these actions, while system broadcasts still
        // arrive.
        ContextCompat.registerReceiver(this, mReceiver, mFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public class FloatingPlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores anything that arrives after onDestroy has cleared the running flag.
            if (!sIsServiceRunning) return;
            if (intent.getAction() == null) return;
            switch (intent.getAction()) {
                case MSG_SHOW_FLOATING_WINDOW:
                    showFloatingWindow(true);
                    break;
                case MSG_HIDE_FLOATING_WINDOW:
                    showFloatingWindow(false);
                    break;
                case MSG_SWITCH_MINI:
                    switchToMini();
                    break;
                case MSG_SWITCH_FULL:
                    switchToFull();
                    break;
                case MSG_SWITCH_VIDEO_FULL:
                    switchToVideoFull();
                    break;
                case MSG_SWITCH_BOTTOM_BAR:
                    switchToBottomBar();
                    break;
                case MSG_SWITCH_BEFORE:
                    switchToBefore();
                    break;
                case Message_Prev:
                    preSong();
                    break;
                case Message_Next:
                    nextSong();
                    break;
                case Message_Play_Pause:
                    playPauseSong();
                    break;
                case Message_Favorite:
                    addToFavorite();
                    break;
                case Message_Open:
                    returnApplication();
                    break;
                case Message_Close:
                    closeAll();
                    break;
                case MSG_UPDATE_LYRICS:
                    // Tells the lyric page to reload for the current track.
                    mLyricProxy.updateLyrics();
                    break;
                case MSG_ADD_SUCCESS:
                    toastShow(R.string.msg_add_success);
                    break;
                case MSG_ADD_FAILED:
                    toastShow(R.string.msg_playlist_already_exist);
                    break;
                case MSG_DOWNLOAD_ADD_SUCCESS:
                    toastShow(R.string.msg_download_add_success);
                    break;
                case MSG_DOWNLOAD_ADD_FAILED:
                    toastShow(R.string.msg_download_add_failed);
                    break;
                case MSG_LYRICS_FEEDBACK_SUCCESS:
                    toastShow(R.string.feedback_successful);
                    break;
                case MSG_LYRICS_FEEDBACK_FAILED:
                    toastShow(R.string.feedback_failed);
                    break;
                // Download state of the current MP3: reset the icon, hide the spinner, and let
                // setMP3DownloadVisibility decide whether the button shows.
                case MSG_CURRENT_DOWNLOAD_NOT:
                    mIb_download.setImageResource(R.drawable.ic_get_app_24px);
                    setMP3DownloadVisibility();
                    mIb_downloading.setVisibility(View.INVISIBLE);
                    break;
                case MSG_CURRENT_DOWNLOAD_DONE:
                    mIb_download.setImageResource(R.drawable.ic_done_24px);
                    setMP3DownloadVisibility();
                    mIb_downloading.setVisibility(View.INVISIBLE);
                    break;
                case MSG_SETTING_RINGTONE_SUCCESS:
                    toastShow(R.string.msg_setting_ringtone_success);
                    break;
                case MSG_SETTING_RINGTONE_FAILED:
                    toastShow(R.string.msg_setting_ringtone_failed);
                    break;
                case MSG_AD_OPENED:
                    onAdOpened();
                    break;
                case MSG_AD_CLOSED:
                    onAdClosed();
                    break;
                case MSG_NOTIFY_DATA_CHANGED:
                    if (mPlaylistProxy != null) {
                        mPlaylistProxy.updatePlayList();
                    }
                    break;
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS: {
                    // The system's reason extra tells Home and Recents apart from other dialog
                    // closes; both shrink the player to the mini bubble.
                    String reason = intent.getStringExtra("reason");
                    if (reason != null && (reason.equals("recentapps") || reason.equals("homekey"))) {
                        switchToMini();
                    }
                }
                break;
                case Intent.ACTION_USER_PRESENT: {
                    System.out.println("---- 解锁");
                    sIsScreenOff = false;
                    // 屏幕打开后，如果没有BB权限，则根据关屏前播放状态设置是否要开始播放
                    if (!DownloadPermissionUtils.hasBbPermission() && sIsBeforeScreenOffPlaying) {
                        play();
                    }
                }
                break;
                case Intent.ACTION_SCREEN_OFF: {
                    sIsScreenOff = true;
                    System.out.println("---- 关屏");
                    // 无BB权限，屏幕关闭后，记录播放状态，并暂停播放
                    if (!DownloadPermissionUtils.hasBbPermission()) {
                        sIsBeforeScreenOffPlaying = sIsPlaying;
                        pause();
                    }
                }
                break;
                case Intent.ACTION_HEADSET_PLUG: {
                    if (intent.hasExtra("state")) {
                        // A state of 0 means the headset was unplugged. Plugging in does not
                        // resume playback.
                        if (intent.getIntExtra("state", 2) == 0) {
                            // 耳机拔出
                            if (sIsPlaying) {
                                pause();
                            }
                        }
                    }
                }
                break;
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED: {
                    // Only a disconnect pauses; reconnecting does not resume.
                    int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                    if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                        // 蓝牙断开
                        if (sIsPlaying) {
                            pause();
                        }
                    }
                }
            }
        }
    }

    /**
     * Whether each player is currently active and wired to its listener. mHasInitYtPlayer is also
     * set when the YouTube player first becomes ready.
     */
    private boolean mHasInitExoPlayer, mHasInitYtPlayer;
    /**
     * Start offset in seconds for the next load. Each load path reads it and then sets it back to
     * 0.
     */
    private int mSeekBarProgress;

    private void initPlayerTouchListener() {
        // Drag handler for the video surface in raw screen coordinates. It moves the window,
        // clamps it to the screen, highlights the close area, and on release treats the gesture as
        // a tap, a close or a new saved position.
        mPlayerSurface.setTouchEvent_mini(motionEvent -> {
            // Read per event: initView sets this listener before getScreenParams sets mDensity.
            int touchSlop = (int) (2 * mDensity);
            // A 2 dp slop separates a drag from a tap; at density 3 that is 6 px.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mIsDrag = false;
                    // 获取相对屏幕的坐标，即以屏幕左上角为原点
                    mTouchStartX = (int) motionEvent.getRawX();
                    mTouchStartY = (int) motionEvent.getRawY();
                    mLastX = (int) motionEvent.getRawX();
                    mLastY = (int) motionEvent.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 拖动状态
                    int movedX = (int) (motionEvent.getRawX() - mLastX); // 移动的距离
                    int movedY = (int) (motionEvent.getRawY() - mLastY);
                    // Applies the movement since the previous event, not since the start, to the
                    // window position.
                    mPlayerLayoutParams.x += movedX; // 移动布局
                    mPlayerLayoutParams.y += movedY;

                    // 达到边界值(Mini模式)
                    if (mPlayerLayoutParams.x < 0) mPlayerLayoutParams.x = 0;
                    // Clamps using the mini size, so a 324 px bubble on a 1080 px screen keeps x
                    // within 0 to 756.
                    if (mPlayerLayoutParams.x > mScreenWidth - mMiniPlayerWidth) mPlayerLayoutParams.x = mScreenWidth - mMiniPlayerWidth;
                    if (mPlayerLayoutParams.y < 0) mPlayerLayoutParams.y = 0;
                    if (mPlayerLayoutParams.y > mScreenHeight - mMiniPlayerHeight) mPlayerLayoutParams.y = mScreenHeight - mMiniPlayerHeight;

                    // 更新布局
                    updateFloatPlayerLayout();

                    // 移动超过阈值才显示关闭区域并判定为拖动
                    if (Math.abs(motionEvent.getRawX() - mTouchStartX) > touchSlop
                            || Math.abs(motionEvent.getRawY() - mTouchStartY) > touchSlop) {
                        showCloseArea(true);
                        mIsDrag = true;
                    }
                    // 进入关闭区域时高亮关闭区域
                    if (mPlayerLayoutParams.y + mMiniPlayerHeight > mCloseWindowTop) {
                        mCloseWindow.setBackgroundColor(Color.parseColor("#d50000"));
                        mIv_closeArea.setColorFilter(Color.parseColor("#ffffff"));
                    } else {
                        mCloseWindow.setBackgroundColor(Color.parseColor("#22000000"));
                        mIv_closeArea.setColorFilter(Color.parseColor("#d50000"));
                    }

                    mLastX = (int) motionEvent.getRawX();
                    mLastY = (int) motionEvent.getRawY();
                    // The position is remembered on every move, so switchToMini can restore it
                    // later even without a release.
                    mLastMiniX = mPlayerLayoutParams.x;
                    mLastMiniY = mPlayerLayoutParams.y;
                    break;
                case MotionEvent.ACTION_UP:
                    // 松手
                    if (!mIsDrag) { // 判断为点击事件
                        switchToFullFloating();
                    } else {
                        // Releasing inside the close zone stops the service; anywhere else, the
                        // position is saved for the next start.
                        if (mPlayerLayoutParams.y + mMiniPlayerHeight > mCloseWindowTop) {
                            closeAll();
                        } else {
                            PrefsUtils.putString("key_mini_player_last_coordinate", mLastMiniX + "==" + mLastMiniY);
                        }
                    }

                    showCloseArea(false);
                    break;
                default:
                    break;
            }
        });
    }

    public void updateFloatPlayerLayout() {
        WindowManager wm;
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        try {
            // Throws if the window is not attached, such as after closeAll removed it; the error
            // is only printed.
            wm.updateViewLayout(mFloatingWindow, mPlayerLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initNotification() {
        // All six PendingIntents use request code 0 but differ in action, so the system keeps them
        // as separate intents.
        PendingIntent preIntent = PendingIntent.getBroadcast(this, 0, new Intent(Message_Prev), 0);
        PendingIntent nextIntent = PendingIntent.getBroadcast(this, 0, new Intent(Message_Next), 0);
        PendingIntent closeIntent = PendingIntent.getBroadcast(this, 0, new Intent(Message_Close), 0);
        PendingIntent playIntent = PendingIntent.getBroadcast(this, 0, new Intent(Message_Play_Pause), 0);
        PendingIntent openIntent = PendingIntent.getBroadcast(this, 0, new Intent(Message_Open), 0);
        PendingIntent starIntent = PendingIntent.getBroadcast(this, 0, new Intent(Message_Favorite), 0);

        // Action order matters. Favorite is at index 0 and play/pause at 2, and updateNotification
        // edits these slots by index, dropping or restoring favorite as the source changes.
        mNotificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setShowWhen(false)
                .setColorized(true)
                .setSmallIcon(R.drawable.notification_small_icon)
                .addAction(R.drawable.ic_favorite_border_black_24dp, "Favorite", starIntent)
                .addAction(R.drawable.ic_skip_previous_black_30dp, "Previous", preIntent)
                .addAction(R.drawable.ic_play_arrow_black_24dp, "Play|Pause", playIntent)
                .addAction(R.drawable.ic_skip_next_black_30dp, "Next", nextIntent)
                .addAction(R.drawable.ic_close_black_24dp, "close", closeIntent)
                .setContentIntent(openIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setStyle(new MediaStyle()
                        .setShowActionsInCompactView(2, 3, 4));
        mNotificationManager = NotificationManagerCompat.from(this);
        // Below O no channel is needed and startForeground is not called here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(channel);
            mNotificationManager.deleteNotificationChannel("player_notifitcation"); // delete old notification channel
            // Goes foreground at once with the bare builder, before any track is known.
            startForeground(NOTIFICATION_ID, mNotificationBuilder.build());
        }
    }

    private void updateNotification() {
        // Nothing shows until a track has been loaded.
        if (mCurrentOnlineMusic == null && mCurrentLocalMusic == null) {
            return;
        }
        String title, author;

        int playIconId;
        if (sIsPlaying) {
            playIconId = R.drawable.ic_pause_black_24dp;
        } else {
            playIconId = R.drawable.ic_play_arrow_black_24dp;
        }

        // Online tracks have five actions with favorite first; local tracks drop favorite and have
        // four. The compact-view indices shift by one so both layouts show play, next and close.
        if (sIsYtMusic) {
            if (mNotificationBuilder.mActions.size() == 4) {
                PendingIntent starIntent = PendingIntent.getBroadcast(this, 0, new Intent(Message_Favorite), 0);
                mNotificationBuilder.mActions.add(0, new NotificationCompat.Action(R.drawable.ic_favorite_border_black_24dp, "Favorite", starIntent));
                mNotificationBuilder.setStyle(new MediaStyle().setShowActionsInCompactView(2, 3, 4));
            }
            // Swaps the play slot's icon in place by writing the resource id into the action's
            // IconCompat.
            mNotificationBuilder.mActions.get(2).getIconCompat().mInt1 = playIconId;
            title = mCurrentOnlineMusic != null ? mCurrentOnlineMusic.getTitle() : "";
            author = mCurrentOnlineMusic != null ? mCurrentOnlineMusic.getAuthor() : "";
        } else {
            if (mNotificationBuilder.mActions.size() == 5) {
                mNotificationBuilder.mActions.remove(0);
                mNotificationBuilder.setStyle(new MediaStyle().setShowActionsInCompactView(1, 2, 3));
            }
            mNotificationBuilder.mActions.get(1).getIconCompat().mInt1 = playIconId;
            title = mCurrentLocalMusic.getTitle();
            author = mCurrentLocalMusic.getAuthor();
        }

        mNotificationBuilder
                .setContentTitle(title)
                .setContentText(author);
        // Posts the text first. The cover update may post again once its bitmap arrives.
        mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());

        if (sIsYtMusic) {
            if (mCurrentOnlineMusic != null) {
                updateNotificationCover(mCurrentOnlineMusic.getCoverUrl());
            }
        } else {
            if (mCurrentLocalMusic != null) {
                updateNotificationCover(mCurrentLocalMusic.getCoverUrl());
            }
        }

    }

    private void updateNotificationFavoriteIcon(boolean isFavorite) {
        // Only online tracks carry the favorite action, so with four actions nothing changes.
        if (mNotificationBuilder.mActions.size() == 5) {
            if (isFavorite) {
                mNotificationBuilder.mActions.get(0).getIconCompat().mInt1 = R.drawable.ic_favorite_black_24dp;
            } else {
                mNotificationBuilder.mActions.get(0).getIconCompat().mInt1 = R.drawable.ic_favorite_border_black_24dp;
            }
            mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
        }
    }

    private void updateNotificationCover(String coverUrl) {
        // Skips reloading when the URL matches the last one. Any other URL, including the first,
        // is stored and loaded.
        if (mLastCoverUrl == null || !mLastCoverUrl.equals(coverUrl)) {
            mLastCoverUrl = coverUrl;
            // Covers stored as video content URIs get a generated thumbnail instead of a network
            // load. Scoped storage takes the ContentResolver route at 100 x 100; otherwise the
            // media store's mini thumbnail of the row is used.
            if (coverUrl.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) {
                try {
                    Bitmap bitmap = DownloadUtils.isScopedStorage() ?
                            getContentResolver().loadThumbnail(Uri.parse(coverUrl), new Size(100, 100), null) :
                            MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), ContentUris.parseId(Uri.parse(coverUrl)), MediaStore.Video.Thumbnails.MINI_KIND, null);
                    setNotificationIcon(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    setNotificationIcon(null);
                }
            } else {
                // Other covers load asynchronously through Picasso, and the target passes the
                // bitmap, or null on failure, to setNotificationIcon.
                Picasso.get().load(coverUrl).into(new MyPicassoTarget() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        setNotificationIcon(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        setNotificationIcon(null);
                    }
                });
            }
        }
        mLastCoverUriPath = null;
    }

    private void setNotificationIcon(Bitmap bitmap) {
        if (bitmap != null) {
            // Palette computes asynchronously and then calls back. The notification takes the
            // cover's dominant color, or white if none is found, together with the bitmap.
            Palette.from(bitmap).generate(palette -> {
                if (palette != null) {
                    mNotificationBuilder.setColor(palette.getDominantColor(Color.WHITE));
                }
                mNotificationBuilder.setLargeIcon(bitmap);
                mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
            });
        } else {
            mNotificationBuilder.setColor(Color.WHITE);
            mNotificationBuilder.setLargeIcon(null);
            mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
            // Clearing the last URL lets the same cover be tried again on the next update.
            mLastCoverUrl = null;
        }
    }

    private void cancelNotification() {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    private void switchToMini() {
        // Already mini, so there is nothing to do.
        if (sPlayerType == Constants.PlayerType.PLAYER_TYPE_MINI) {
            return;
        }
        // 全屏或全屏浮窗状态下通知隐藏弹窗
        if (sIsServiceRunning && (sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL || sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING)) {
            EventBus.getDefault().post(new MessageEvent("hide_dialog"));
        }
        mFloatingWindow.setBackgroundColor(Color.TRANSPARENT);

        mRl_fullActionBar.setVisibility(View.GONE);
        // When BasicApp.sIsOpenFloatingWindow is false, the player is hidden instead of shrunk and
        // sPlayerType stays unchanged.
        if (BasicApp.sIsOpenFloatingWindow) {
            mRl_playerContainer.getLayoutParams().width = mMiniPlayerWidth;
            mRl_playerContainer.getLayoutParams().height = mMiniPlayerHeight;

            // Restores the last bubble position, either the saved one or the default computed in
            // createFloatingPlayer.
            mPlayerLayoutParams.x = mLastMiniX;
            mPlayerLayoutParams.y = mLastMiniY;
            mPlayerLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mPlayerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            updateFloatPlayerLayout();

            // Saves the mode being left for switchToBefore before overwriting it.
            mPlayerType_before = sPlayerType;
            sPlayerType = Constants.PlayerType.PLAYER_TYPE_MINI;
            showHideUi();
            mPlayerUiController.changeUi_mini();
            sIsMiniFloatingPlayer = true;
        } else {
            // 关闭浮窗
            showFloatingWindow(false);
        }
    }

    private void switchToFullFloating() {
        showFloatingWindow(true); // 气泡浮窗状态不能隐藏播放器
        // In full mode only the visibility change applies, and the window keeps its layout.
        if (sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL) {
            return;
        }
        mFloatingWindow.setBackgroundResource(R.drawable.bg_window);
        mRl_fullActionBar.setVisibility(View.VISIBLE);
        mRl_playerContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mRl_playerContainer.getLayoutParams().height = mFullPlayerHeight;

        mPlayerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Uses the measured full height when it is known; otherwise the window wraps its content.
        if (mFloatingWindowFullHeight != -1) {
            mPlayerLayoutParams.height = mFloatingWindowFullHeight;
        } else {
            mPlayerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        updateFloatPlayerLayout();

        sPlayerType = Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING;
        showHideUi();
        mPlayerUiController.changeUi_fullFloating();
        sIsMiniFloatingPlayer = false;
    }

    private void switchToFull() {
        showFloatingWindow(true); // 气泡浮窗状态不能隐藏播放器
        if (sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL) {
            return;
        }
        // Full mode goes with the full-screen activity, which is reopened if it is not alive.
        if (!FullScreenPlayerActivity.sIsALive) {
            openFullScreenActivity();
        }
        mFloatingWindow.setBackgroundResource(R.drawable.bg_window);
        mRl_fullActionBar.setVisibility(View.GONE);
        mRl_playerContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mRl_playerContainer.getLayoutParams().height = mFullPlayerHeight;

        mPlayerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (mFloatingWindowFullHeight != -1) {
            mPlayerLayoutParams.height = mFloatingWindowFullHeight;
        } else {
            mPlayerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        updateFloatPlayerLayout();

        sPlayerType = Constants.PlayerType.PLAYER_TYPE_FULL;
        showHideUi();
        mPlayerUiController.changeUi_full();
        sIsMiniFloatingPlayer = false;
    }

    private void switchToBottomBar() {
        if (!MainActivity.sIsAdOpened) {
            System.out.println("---- toBottomBar");
            showFloatingWindow(true); // 封面模式底部bar状态不能隐藏
        }
        // The visibility step above still runs when already in bottom-bar mode; only the layout
        // work below is skipped.
        if (sPlayerType == Constants.PlayerType.PLAYER_TYPE_BOTTOM_BAR) {
            return;
        }
        // Finishes the full-screen activity and asks the app to show its bottom-bar area.
        EventBus.getDefault().post(new MessageEvent("full_screen_activity_finish"));
        EventBus.getDefault().post(new MessageEvent("msg_show_bottom_bar"));
        mFloatingWindow.setBackgroundColor(Color.TRANSPARENT);

        mRl_fullActionBar.setVisibility(View.GONE);

        // 动画
        FloatingWindowView window = mFloatingWindow;
        // Slides the view back to y 0 over 400 ms if it had been moved.
        if (window.getY() != 0) {
            ValueAnimator translateAnimator = ValueAnimator.ofFloat(window.getY(), 0);
            translateAnimator.setInterpolator(new DecelerateInterpolator());
            translateAnimator.setDuration(400);
            translateAnimator.addUpdateListener(valueAnimator -> window.setY((Float) valueAnimator.getAnimatedValue()));
            translateAnimator.start();
        }

        // A 50 dp bar height and an 89 dp player width, rounded. At density 3 these are 150 and
        // 267 px.
        int bottomHeight = (int) (50 * mDensity + 0.5);

        mRl_playerContainer.getLayoutParams().width = (int) (89 * mDensity + 0.5);
        mRl_playerContainer.getLayoutParams().height = bottomHeight;

        mPlayerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mPlayerLayoutParams.height = bottomHeight;
        mPlayerLayoutParams.x = 0;
        // Pins the bar to the bottom of the screen: on a 2340 px screen with a 150 px bar, y is
        // 2190.
        mPlayerLayoutParams.y = mScreenHeight - mPlayerLayoutParams.height;
        updateFloatPlayerLayout();

        sPlayerType = Constants.PlayerType.PLAYER_TYPE_BOTTOM_BAR;
        showHideUi();
        mPlayerUiController.changeUi_mini();
        sIsMiniFloatingPlayer = true;

        // If a bottom-sheet dialog is showing, the bar is hidden again straight after the switch.
        if (BaseBottomSheetDialog.sIsShowing) {
            showFloatingWindow(false);
        }
    }

    private void switchToVideoFull() {
        showFloatingWindow(true); // 气泡浮窗状态不能隐藏播放器
        if (sPlayerType == Constants.PlayerType.PLAYER_TYPE_VIDEO_FULL) return;
        if (!FullScreenPlayerActivity.sIsALive) {
            openFullScreenActivity();
        }
        mRl_fullActionBar.setVisibility(View.GONE);
        mRl_playerContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Fills the whole window for landscape video. The window background is left as the
        // previous mode set it.
        mRl_playerContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        mPlayerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mPlayerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        updateFloatPlayerLayout();

        sPlayerType = Constants.PlayerType.PLAYER_TYPE_VIDEO_FULL;
        showHideUi();
        mPlayerUiController.changeUi_fullscreen();
        sIsMiniFloatingPlayer = false;
    }

    private void onFullScreenClick() {
        // Rotation is asked of the full-screen activity through EventBus rather than done here by
        // resizing.
        if (sPlayerType == Constants.PlayerType.PLAYER_TYPE_VIDEO_FULL) {
            EventBus.getDefault().post(new MessageEvent("full_screen_activity_portrait"));
        } else {
            EventBus.getDefault().post(new MessageEvent("full_screen_activity_landscape"));
        }
    }

    private void switchToBefore() {
        // Landscape is restored by asking the activity to rotate, and full reopens full mode. Any
        // other previous mode, or none yet (-1), goes to the bottom bar.
        switch (mPlayerType_before) {
            case Constants.PlayerType.PLAYER_TYPE_VIDEO_FULL:
                EventBus.getDefault().post(new MessageEvent("full_screen_activity_landscape"));
                break;
            case Constants.PlayerType.PLAYER_TYPE_FULL:
                switchToFull();
                break;
            default:
                switchToBottomBar();
                break;
        }
    }

    private void showHideUi() {
        // Pages show only in the two full modes and the mini bar only in bottom-bar mode. Mini and
        // landscape video show just the player.
        switch (sPlayerType) {
            case Constants.PlayerType.PLAYER_TYPE_BOTTOM_BAR:
                mRl_pageContainer.setVisibility(View.GONE);
                mBottomMiniBar.setVisibility(View.VISIBLE);
                break;
            case Constants.PlayerType.PLAYER_TYPE_MINI:
            case Constants.PlayerType.PLAYER_TYPE_VIDEO_FULL:
                mRl_pageContainer.setVisibility(View.GONE);
                mBottomMiniBar.setVisibility(View.GONE);
                break;
            case Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING:
            case Constants.PlayerType.PLAYER_TYPE_FULL:
                mRl_pageContainer.setVisibility(View.VISIBLE);
                mBottomMiniBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The optional flag, when passed, suppresses the hide_dialog event. Only its presence is
     * checked, not its value.
     */
    private void showFloatingWindow(boolean isShow, boolean... closeFullActivity) {
        // Showing acts only when the content is not yet visible, so repeated show calls cost
        // nothing.
        if (isShow && mRl_floatingWindow.getVisibility() != View.VISIBLE) {
            mRl_floatingWindow.setVisibility(View.VISIBLE);
            showExoPlayerView();
            // The window accepts touches again.
            mPlayerLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE; // 触摸不可透传
            updateFloatPlayerLayout();
        } else if (!isShow && mRl_floatingWindow.getVisibility() != View.INVISIBLE) {
            mRl_floatingWindow.setVisibility(View.GONE);
            // ExoPlayer's view is hidden as well. showExoPlayerView brings it back only when
            // ExoPlayer is the active source.
            mExoPlayerView.setVisibility(View.INVISIBLE);
            mPlayerLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE; // 触摸透传
            updateFloatPlayerLayout();
            if (closeFullActivity.length == 0) {
                if (sIsServiceRunning && (sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL || sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING)) {
                    EventBus.getDefault().post(new MessageEvent("hide_dialog"));
                }
            }
        }
    }

    private void showExoPlayerView() {
        // Visible only when ExoPlayer is the source, for local or audio-only playback, and the app
        // is in the foreground.
        if ((!sIsYtMusic) || sIsAudioOnly) {
            if (MyApplicationObserver.sIsForeground) {
                mExoPlayerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void closeAll() {
        WindowManager wm;
        try {
            // Removal throws if a window is already gone. The error is printed and the service
            // still stops.
            wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(mFloatingWindow);
            wm.removeView(mCloseWindow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // stopSelf leads to onDestroy, which releases the players, the receiver and the
        // notification.
        stopSelf();
    }

    private void shareVideo() {
        if (mCurrentOnlineMusic == null) return;
        // Collapses and then hides the player before opening the chooser.
        switchToBottomBar();
        showFloatingWindow(false);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The share text is the title, the short watch link and a hashtag made from the app name.
        intent.putExtra(Intent.EXTRA_TEXT, mCurrentOnlineMusic.getTitle() + " https://youtu.be/" + mCurrentOnlineMusic.getVideoId() + "\n#" + AppVersionUtils.getAppName(this));
        Intent chooser = Intent.createChooser(intent, getString(R.string.share));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }

    private void jump2Youtube() {
        if (mCurrentOnlineMusic == null) return;
        // Shrinks to the bubble before opening the watch page. An exception from startActivity,
        // such as no app to handle the link, is caught and printed.
        switchToMini();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.youtube.com/watch?v=" + mCurrentOnlineMusic.getVideoId()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fastJumpSeconds(int second) {
        if (second > 0) {
            fastJumpAnim(mFastForward); // 右侧快进
        } else {
            fastJumpAnim(mFastRewind); // 左侧快退
        }

        // Clamped to the seek bar range in seconds: progress 205 of 210 plus 10 becomes 210, and 4
        // minus 10 becomes 0.
        int progress = mPlayerSeekBar.getProgress() + second;
        if (progress < 0) progress = 0;
        if (progress > mPlayerSeekBar.getMax()) progress = mPlayerSeekBar.getMax();
        userSetProgress(progress);
    }

    private void fastJumpAnim(ImageView view) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Scales up from 30% while alpha rises to 0.5 and falls back to 0 over 500 ms, so the zone
        // ends invisible again.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 0.3f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.3f, 1f),
                ObjectAnimator.ofFloat(view, "alpha", 0, 0.5f, 0)
        );
        animatorSet.setDuration(500);
        animatorSet.start();
        // 做一个动画结束的监听
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 恢复成初始值
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
        });
    }

    private void userSetProgress(int second) {
        // The YouTube player takes seconds directly; ExoPlayer takes milliseconds, so 95 becomes
        // 95000.
        if (sIsYtMusic && !sIsAudioOnly) {
            if (mYouTubePlayer == null) {
                return;
            }
            mYouTubePlayer.seekTo(second);
        } else {
            if (mExoPlayer != null) {
                mExoPlayer.seekTo(second * 1000);
            }
        }
    }

    public void updateSeekBarDuration(int duration) {
        try {
            // Sets the seek bar max, the end label and the overlay UI. Exceptions are printed
            // rather than thrown.
            mPlayerSeekBar.setMax(duration);
            mSeekEndLabel.setText(TimeUtils.getTime(duration));
            mPlayerUiController.updateTotalTime(duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateSeekBarCurrentTime(int second) {
        try {
            // Fed by both player callbacks and the msg_player_current_time event.
            mPlayerSeekBar.setProgress(second);
            mSeekStartLabel.setText(TimeUtils.getTime(second));
            mPlayerUiController.updateCurrentTime(second);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playYoutubeMusic(OnlineMusicVO onlineMusicVO) {
        if (sIsScreenOff && !DownloadPermissionUtils.hasBbPermission()) return;
        List<OnlineMusicVO> list = PlayerData.getInstance().getOnlineMusics();
        int index = PlayerData.getInstance().getIndex(onlineMusicVO);
        // If the item is already queued, the queue's own object becomes current, so flags such as
        // favorite and playing stay on that entry. Otherwise it is added through addOneFirst and
        // its index is looked up again.
        if (index != -1) {
            mCurrentIndex = index;
            mCurrentOnlineMusic = list.get(index);
        } else {
            PlayerData.getInstance().addOneFirst(onlineMusicVO);
            mCurrentIndex = PlayerData.getInstance().getIndex(onlineMusicVO);
            mCurrentOnlineMusic = onlineMusicVO;
        }
        cueVideo();
    }

    public void playNormalMusic(LocalMusicVO localMusicVO) {
        if (sIsScreenOff && !DownloadPermissionUtils.hasBbPermission()) return;
        List<LocalMusicVO> list = PlayerDataLocalMusic.getInstance().getLocalMusics();
        int index = PlayerDataLocalMusic.getInstance().getIndex(localMusicVO);
        // Same lookup for the local queue, keyed by whatever getIndex compares.
        if (index != -1) {
            mCurrentIndex = index;
            mCurrentLocalMusic = list.get(index);
        } else {
            PlayerDataLocalMusic.getInstance().addOneFirst(localMusicVO);
            mCurrentIndex = PlayerDataLocalMusic.getInstance().getIndex(localMusicVO);
            mCurrentLocalMusic = localMusicVO;
        }
        cueVideo();
    }

    public void play() {
        if (sIsScreenOff && !DownloadPermissionUtils.hasBbPermission()) return;
        // Routes to the active player: YouTube for online video, ExoPlayer for local files and
        // audio-only streams. A missing player makes the call a no-op.
        if (sIsYtMusic && !sIsAudioOnly) {
            if (mYouTubePlayer != null) mYouTubePlayer.play();
        } else {
            if (mExoPlayer != null) mExoPlayer.play();
        }
    }

    public void pause() {
        // Unlike play, this is not gated by the screen-off check, so the screen-off handler can
        // pause.
        if (sIsYtMusic && !sIsAudioOnly) {
            if (mYouTubePlayer != null) mYouTubePlayer.pause();
        } else {
            if (mExoPlayer != null) mExoPlayer.pause();
        }
    }

    public void preSong() {
        if (sIsScreenOff && !DownloadPermissionUtils.hasBbPermission()) return;
        if (sIsYtMusic) {
            List<OnlineMusicVO> list = PlayerData.getInstance().getOnlineMusics();
            // An empty queue leaves the current track as it is.
            if (list.size() == 0) return;
            if (mIsShuffle) {
                int size = list.size();
                // Shuffle picks any index, which may be the current track again.
                mCurrentOnlineMusic = list.get(mRandom.nextInt(size));
                mCurrentIndex = PlayerData.getInstance().getIndex(mCurrentOnlineMusic);
            } else {
                mCurrentIndex = PlayerData.getInstance().getPlayingIndex();
                // Previous wraps from 0, or from -1 when no item is flagged, to the last item. It
                // counts from the list's playing index, not from mCurrentIndex.
                if (mCurrentIndex <= 0) mCurrentIndex = list.size() - 1;
                else mCurrentIndex--;
                // With one item, index 0 wraps back to 0 and matches the current video, so the
                // track is not restarted.
                if (list.get(mCurrentIndex).getVideoId().equals(mCurrentOnlineMusic.getVideoId())) return; // 列表只有一首歌
                mCurrentOnlineMusic = list.get(mCurrentIndex);
            }
        } else {
            List<LocalMusicVO> list = PlayerDataLocalMusic.getInstance().getLocalMusics();
            if (list.size() == 0) return;
            if (mIsShuffle) {
                int size = list.size();
                mCurrentLocalMusic = list.get(mRandom.nextInt(size));
                mCurrentIndex = PlayerDataLocalMusic.getInstance().getIndex(mCurrentLocalMusic);
            } else {
                mCurrentIndex = PlayerDataLocalMusic.getInstance().getPlayingIndex();
                if (mCurrentIndex <= 0) mCurrentIndex = list.size() - 1;
                else mCurrentIndex--;
                // Same single-item check for local items, comparing file paths.
                if (list.get(mCurrentIndex).getFilePath().equals(mCurrentLocalMusic.getFilePath()))
                    return; // 列表只有一首歌
                mCurrentLocalMusic = list.get(mCurrentIndex);
            }
        }
        cueVideo();
    }

    public void nextSong() {
        if (sIsScreenOff && !DownloadPermissionUtils.hasBbPermission()) return;
        if (sIsYtMusic) {
            List<OnlineMusicVO> list = PlayerData.getInstance().getOnlineMusics();
            if (list.size() == 0) return;
            if (mIsShuffle) {
                int size = list.size();
                mCurrentOnlineMusic = list.get(mRandom.nextInt(size));
                mCurrentIndex = PlayerData.getInstance().getIndex(mCurrentOnlineMusic);
            } else {
                // Counts from the queue's playing index and wraps the last item to 0: with 5
                // items, 4 goes to 0. An index of -1, when nothing is flagged, also goes to 0.
                mCurrentIndex = PlayerData.getInstance().getPlayingIndex();
                if (mCurrentIndex == list.size() - 1) mCurrentIndex = 0;
                else mCurrentIndex++;
                mCurrentOnlineMusic = list.get(mCurrentIndex);
            }
        } else {
            List<LocalMusicVO> list = PlayerDataLocalMusic.getInstance().getLocalMusics();
            if (list.size() == 0) return;
            if (mIsShuffle) {
                int size = list.size();
                mCurrentLocalMusic = list.get(mRandom.nextInt(size));
                mCurrentIndex = PlayerDataLocalMusic.getInstance().getIndex(mCurrentLocalMusic);
            } else {
                mCurrentIndex = PlayerDataLocalMusic.getInstance().getPlayingIndex();
                // Same wrap for the local queue.
                if (mCurrentIndex == list.size() - 1) mCurrentIndex = 0;
                else mCurrentIndex++;
                mCurrentLocalMusic = list.get(mCurrentIndex);
            }
        }
        cueVideo();
    }

    public void toggleShuffle() {
        // Turns repeat-one off first. toggleLoop then sees mIsShuffle still false, so it does not
        // call back into this method.
        if (mIsRepeatOne) toggleLoop();
        if (mIsShuffle) {
            mShuffleBtn.setColorFilter(ColorUtils.getColorByAttributeId(mThemeContext, R.attr.my_title_color));
            mIsShuffle = false;
        } else {
            mShuffleBtn.setColorFilter(ColorUtils.getColorByAttributeId(mThemeContext, R.attr.my_primary_color));
            mIsShuffle = true;
        }
        PrefsUtils.putBoolean("key_player_is_shuffle", mIsShuffle);
    }

    public void toggleLoop() {
        // Turns shuffle off first, mirroring toggleShuffle, so the two modes never end up both on.
        if (mIsShuffle) toggleShuffle();
        if (mIsRepeatOne) {
            mLoopBtn.setImageResource(R.drawable.ic_icon_repeat);
            mLoopBtn.setColorFilter(ColorUtils.getColorByAttributeId(mThemeContext, R.attr.my_title_color));
            mIsRepeatOne = false;
        } else {
            mLoopBtn.setImageResource(R.drawable.ic_icon_repeat_one);
            mLoopBtn.setColorFilter(ColorUtils.getColorByAttributeId(mThemeContext, R.attr.my_primary_color));
            mIsRepeatOne = true;
        }
        PrefsUtils.putBoolean("key_player_is_repeat_one", mIsRepeatOne);
    }

    /**
     * The common step after the current item is chosen: load it into the right player, reset the
     * seek bar, refresh the controller and mark the playing item in the queue.
     */
    public void cueVideo() {
        if (sIsScreenOff && !DownloadPermissionUtils.hasBbPermission()) return;
        if (sIsYtMusic) {
            if (mCurrentOnlineMusic == null) {
                return;
            }
            cueVideo_youtube();
        } else {
            if (mCurrentLocalMusic == null) {
                return;
            }
            cueVideo_normal();
            mLyricProxy.getLyric("null"); // null as placeholder
        }
        // Reset after loading starts; the player callbacks then supply the real duration and time.
        resetSeekBar();
        updateControllerPage();
        highlightCurrentPlaying();
    }

    private void changePlayer() {
        // Enables one player and then releases the other, so at most one is wired at a time.
        if (sIsYtMusic && (!sIsAudioOnly)) {
            initYtPlayer();
            releaseExoPlayer();
        } else {
            initExoPlayer();
            releaseYtPlayer();
        }
    }

    private void initExoPlayer() {
        if (!mHasInitExoPlayer) {
            // Built on each activation and rebuilt after releaseExoPlayer.
            mExoPlayer = new SimpleExoPlayer.Builder(this).build();
            mExoPlayerView.setPlayer(mExoPlayer);
            mCurrentPositionHandler.post(mCurrentPositionRunnable); // 放在这里开启
            mExoPlayer.addListener(mExoPlayerListener);
            mHasInitExoPlayer = true;
        }

        showExoPlayerView();
    }

    private void releaseExoPlayer() {
        if (mHasInitExoPlayer) {
            // Stops the poll before release, so it never reads a released player.
            mCurrentPositionHandler.removeCallbacks(mCurrentPositionRunnable);
            mExoPlayer.removeListener(mExoPlayerListener);
            mExoPlayer.release();
            mExoPlayer = null;
            mHasInitExoPlayer = false;
        }
        mExoPlayerView.setVisibility(View.INVISIBLE);
    }

    private void initYtPlayer() {
        if (!mHasInitYtPlayer) {
            // If the player is not ready yet, onReady attaches the listener and sets the flag
            // itself.
            if (mYouTubePlayer != null) {
                mYouTubePlayer.addListener(mYouTubePlayerListener);
            }
            mHasInitYtPlayer = true;
        }

        mYouTubePlayerView.setVisibility(View.VISIBLE);
    }

    private void releaseYtPlayer() {
        if (mHasInitYtPlayer) {
            if (mYouTubePlayer != null) {
                mYouTubePlayer.removeListener(mYouTubePlayerListener);
                // The YouTube player object is kept for reuse; it is only paused and unwired, and
                // its view is hidden.
                mYouTubePlayer.pause();
            }
            mHasInitYtPlayer = false;
        }
        mYouTubePlayerView.setVisibility(View.INVISIBLE);
    }


    private void cueVideo_normal() {
        // Video files show no cover, leaving the ExoPlayer surface visible; audio files show the
        // blurred cover.
        if (mCurrentLocalMusic.isVideo()) {
            showCover();
        } else {
            showCover(mCurrentLocalMusic.getCoverUrl());
        }
        PrefsUtils.putBoolean("key_player_is_youtube_music", false);
        // Must run before mExoPlayer is used, because this is where it is created.
        changePlayer();
        String url = mCurrentLocalMusic.getFilePath();
        mExoPlayer.setMediaItem(MediaItem.fromUri(encodeFilePath(url)));
        mExoPlayer.setPlayWhenReady(true);
        // Start offset converted from seconds to milliseconds in the current window: a resume at
        // 73 becomes 73000.
        mExoPlayer.seekTo(mExoPlayer.getCurrentWindowIndex(), mSeekBarProgress * 1000);
        mExoPlayer.prepare();
        mIsPlayError = false;
        mSeekBarProgress = 0;
    }

    // 只编码本地文件路径，content:// 与 http 开头的地址保持不变
    private String encodeFilePath(String filePath) {
        // Plain paths are URL-encoded with %20 in place of +, so "/sdcard/My Song.mp3" becomes
        // "%2Fsdcard%2FMy%20Song.mp3".
        if (filePath.startsWith("content://") || filePath.startsWith("http")) {
            return filePath;
        } else {
            try {
                return URLEncoder.encode(filePath, "utf-8").replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Reached only if utf-8 encoding fails, in which case the raw path is used.
        return filePath;
    }

    private void cueVideo_youtube() {
        // Remembers the source type for later starts.
        PrefsUtils.putBoolean("key_player_is_youtube_music", true);
        mLyricProxy.getLyric(mCurrentOnlineMusic.getVideoId());
        // Reports the play to the repository before loading.
        mRepository.postEvent("play", mCurrentOnlineMusic.getVideoId());
        // Audio-only applies only when its button is visible, which updateControllerPage ties to
        // download permission.
        if (sIsAudioOnly && (mTv_audioOnly.getVisibility() == View.VISIBLE)) {
            audioOnly();
        } else {
            youTubePlay();
        }
    }

    private void youTubePlay() {
        // No cover image here, because the video itself shows.
        showCover();
        changePlayer();
        // A null player means it is not ready yet; onReady then loads this video with the kept
        // offset.
        if (mYouTubePlayer != null) {
            mYouTubePlayer.loadVideo(mCurrentOnlineMusic.getVideoId(), mSeekBarProgress);
            mSeekBarProgress = 0;
        }
        mIsPlayError = false;
        mRepository.insertPlayHistory(mCurrentOnlineMusic);
    }

    /**
     * Called with no argument it hides both images. With a URL it loads the blurred background
     * first and the sharp cover only after that succeeds.
     */
    private void showCover(String... coverUrl) {
        mIv_coverBg.setImageDrawable(null);
        mIv_cover.setImageDrawable(null);
        if (coverUrl != null && coverUrl.length > 0) {
            mIv_cover.setVisibility(View.VISIBLE);
            mIv_coverBg.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(coverUrl[0])
                    .transform(new BlurTransformation(25))
                    .into(mIv_coverBg, new com.squareup.picasso.Callback.EmptyCallback() {
                        @Override
                        public void onSuccess() {
                            Picasso.get().load(coverUrl[0]).into(mIv_cover);
                        }
                    });
        } else {
            mIv_cover.setVisibility(View.INVISIBLE);
            mIv_coverBg.setVisibility(View.INVISIBLE);
        }
    }

    private void audioOnly() {
        showCover(mCurrentOnlineMusic.getCoverUrl());
        changePlayer();
        resetSeekBar();
        // Buffering shows during extraction, before ExoPlayer has any media to report on.
        mBufferingView.setVisibility(View.VISIBLE);
        // Resolves the watch page into stream info and delivers the result on the main thread.
        // Only success is handled here.
        ExtractUtils.extractStream("https://www.youtube.com/watch?v=" + mCurrentOnlineMusic.getVideoId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<StreamInfo>() {
                    @Override
                    public void onSuccess(StreamInfo streamInfo) {
                        mBufferingView.setVisibility(View.INVISIBLE);
                        onExtractionComplete(streamInfo);
                    }
                });
    }

    private void onExtractionComplete(StreamInfo streamInfo) {
        String url = "";
        if (streamInfo.getAudioStreams() != null && streamInfo.getAudioStreams().size() > 0) {
            // Takes the first audio stream listed. With none, the URL stays empty.
            url = streamInfo.getAudioStreams().get(0).url;
        }
        System.out.println("---- audioOnly url " + url);
        if (mExoPlayer == null) return; // 可能在拿到StreamInfo之前已经关闭播放器

        mExoPlayer.setMediaItem(MediaItem.fromUri(url));
        mExoPlayer.setPlayWhenReady(true);
        mExoPlayer.seekTo(mExoPlayer.getCurrentWindowIndex(), mSeekBarProgress * 1000);
        mExoPlayer.prepare();
        mIsPlayError = false;
        mSeekBarProgress = 0;
        mRepository.insertPlayHistory(mCurrentOnlineMusic);
    }

    private void highlightCurrentPlaying() {
        // Flags every item whose id matches the current track, duplicates included, and clears the
        // flag on all others.
        if (sIsYtMusic) {
            List<OnlineMusicVO> items = PlayerData.getInstance().getOnlineMusics();
            for (OnlineMusicVO item : items) {
                item.setPlaying(item.getVideoId().equals(mCurrentOnlineMusic.getVideoId()));
            }
        } else {
            List<LocalMusicVO> items = PlayerDataLocalMusic.getInstance().getLocalMusics();
            for (LocalMusicVO item : items) {
                item.setPlaying(item.getFilePath().equals(mCurrentLocalMusic.getFilePath()));
            }
        }
        // The playlist page redraws from these flags.
        mPlaylistProxy.updatePlayList();
    }

    // 如果当前播放为 Copyright MP3，则判断是否有 downloadPermission，决定是否显示下载按钮
    private void setMP3DownloadVisibility() {
        try {
            boolean isCopyRight = false;
            // Exceptions, such as no current local track, are printed and leave the button as it
            // was.
            for (String path : DownloadPermissionUtils.COPYRIGHT) {
                if (mCurrentLocalMusic.getFilePath().contains(path)) {
                    isCopyRight = true;
                    break;
                }
            }

            if (isCopyRight && !DownloadPermissionUtils.hasDownloadPermission()) {
                mIb_download.setVisibility(View.GONE);
            } else {
                mIb_download.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isMP3() {
        // Local items with an http path count as remote MP3s; online items and files on the device
        // do not.
        if (!sIsYtMusic && mCurrentLocalMusic != null) {
            return mCurrentLocalMusic.getFilePath().startsWith("http");
        }
        return false;
    }

    public void updateControllerPage() {
        // Online: the spinner is hidden, the favorite and add buttons are shown, the favorite
        // state is fetched, and the add listener is set again for the current track.
        if (sIsYtMusic) {
            mIb_downloading.setVisibility(View.INVISIBLE);
            mIb_download.setImageResource(R.drawable.ic_get_app_24px);
            if (mCurrentOnlineMusic != null) {
                mIb_favorite.setVisibility(View.VISIBLE);
                mIb_add2playlist.setVisibility(View.VISIBLE);

                if (DownloadPermissionUtils.hasDownloadPermission()) {
                    mTv_audioOnly.setVisibility(View.VISIBLE);
                    mIb_download.setVisibility(View.VISIBLE);
                } else {
                    mTv_audioOnly.setVisibility(View.GONE);
                    mIb_download.setVisibility(View.GONE);
                    sIsAudioOnly = false;
                }
                updateButtonColor();
                isFavorite();
                mIb_add2playlist.setOnClickListener(v -> {
                    ArrayList<OnlineMusicVO> list = new ArrayList<>();
                    list.add(mCurrentOnlineMusic);
                    new Add2PlaylistDialog(mThemeContext, list).showDialog();
                });
                mVideoTitle.setText(mCurrentOnlineMusic.getTitle());
                mMiniBar_title.setText(mCurrentOnlineMusic.getTitle());
            }
        } else if (mCurrentLocalMusic != null) {
            // Local: audio-only and favorite are hidden. Remote MP3s may be downloaded, while
            // device files show neither download button.
            mTv_audioOnly.setVisibility(View.GONE);
            if (isMP3()) {
                mIb_add2playlist.setVisibility(View.GONE); // mp3隐藏加入歌单按钮
                setMP3DownloadVisibility();
            } else {
                mIb_add2playlist.setVisibility(View.VISIBLE); // 显示加入歌单按钮
                mIb_download.setVisibility(View.GONE);
                mIb_downloading.setVisibility(View.GONE);
            }
            mIb_favorite.setVisibility(View.GONE);
            mIb_add2playlist.setOnClickListener(v -> {
                ArrayList<LocalMusicVO> list = new ArrayList<>();
                list.add(mCurrentLocalMusic);
                new Add2PlaylistDialog(mThemeContext, list).showDialog();
            });
            mVideoTitle.setText(mCurrentLocalMusic.getTitle());
            mMiniBar_title.setText(mCurrentLocalMusic.getTitle());

            // With sIsFM set, the new item is posted as msg_player_cue_fm.
            if (sIsFM) {
                MessageEvent message = new MessageEvent("msg_player_cue_fm");
                message.setLocalMusicVO(mCurrentLocalMusic);
                EventBus.getDefault().post(message);
            }
        }
    }

    private void updateButtonColor() {
        if (sIsAudioOnly) {
            mTv_audioOnly.setTextColor(ColorUtils.getColorByAttributeId(mThemeContext, R.attr.my_primary_color));
        } else {
            mTv_audioOnly.setTextColor(ColorUtils.getColorByAttributeId(mThemeContext, R.attr.my_title_color));
        }
    }

    private void isFavorite() {
        if (mCurrentOnlineMusic != null) {
            // Asynchronous lookup. The result updates the button and the notification icon, and
            // the observer disposes itself on success or error.
            mRepository.isFavorite(mCurrentOnlineMusic.getVideoId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyDisposableSingleObserver<Boolean>() {
                        @Override
                        public void onSuccess(Boolean isFavorite) {
                            mIb_favorite.setActivated(isFavorite);
                            updateNotificationFavoriteIcon(isFavorite);
                            dispose();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            dispose();
                            super.onError(e);
                        }
                    });
        }
    }

    private void resetSeekBar() {
        updateSeekBarDuration(0);
        updateSeekBarCurrentTime(0);
    }

    private void toggleAudioOnly() {
        sIsAudioOnly = !sIsAudioOnly;
        updateButtonColor();
        PrefsUtils.putBoolean("key_audio_only", sIsAudioOnly);
    }

    private void addToFavorite() {
        if (mCurrentOnlineMusic != null) {
            // The value returned is the new favorite state, applied to the button, the
            // notification and the item.
            mRepository.setFavorite(mCurrentOnlineMusic)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyDisposableSingleObserver<Boolean>() {
                        @Override
                        public void onSuccess(Boolean isFavorite) {
                            mIb_favorite.setActivated(isFavorite);
                            updateNotificationFavoriteIcon(isFavorite);
                            // Also updates the current item, which is the queue's entry for it,
                            // so the playlist shows the new state.
                            mCurrentOnlineMusic.setFavorite(isFavorite);
                            dispose();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            dispose();
                            super.onError(e);
                        }
                    });
        }
    }

    private void returnApplication() {
        // Launches the splash activity the same way the launcher does, sent through a
        // PendingIntent; a cancelled intent is only printed.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(this, SplashActivity.class));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }


    private void toastShow(int resId) {
        // Alpha is reset because the previous fade left it at 0. After one second it fades out
        // over another second, but the view stays VISIBLE at alpha 0.
        mTv_toast.setAlpha(1);
        mTv_toast.setText(resId);
        mTv_toast.setVisibility(View.VISIBLE);
        BasicApp.getInstance().mHandler.postDelayed(() -> mTv_toast.animate().alpha(0f).setDuration(1000).start(), 1000);
    }

    /**
     * In-app messages delivered on the main thread. They reach the same control methods as the
     * broadcast receiver.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent message) {
        switch (message.getMsg()) {
            case "msg_player_play_pause":
                playPauseSong();
                break;
            case "msg_player_back":
                onBackEvent();
                break;
            case "msg_player_next":
                nextSong();
                break;
            case "msg_player_close":
                closeAll();
                break;
            case "msg_player_fullscreen":
                onFullScreenClick();
                break;
            case "msg_player_youtube":
                jump2Youtube();
                break;
            case "msg_player_share":
                shareVideo();
                break;
            case "msg_player_pre":
                preSong();
                break;
            case "msg_show_reward_ad":
                // A reward ad collapses the player to the bottom bar and sets the base activity's
                // flag.
                switchToBottomBar();
                BaseActivity.sIsShowRewardDialog = true;
                break;
            case "msg_user_tracking_seek_bar":
                // The extra is the target position in seconds.
                userSetProgress(message.getExtraInt());
                break;
            case "msg_player_current_time":
                updateSeekBarCurrentTime(message.getExtraInt());
                break;
            default:
                break;
        }
    }
}
