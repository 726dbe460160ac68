/*
 * Hosts one of many full-screen fragments inside a shared collapsing app bar, choosing which one
 * from an integer type passed in the launching intent. onCreate builds the views, then
 * setupFragment reads the intent, configures the header for that type (expanded cover, collapsed
 * toolbar title, favorite button, banner ad) and stores the fragment, which is then attached
 * synchronously. Fragments drive the header afterwards through the public updateToolbar,
 * setExpanded and setOnMenuClickListener methods. Event-bus messages start work that finishes in
 * onActivityResult, such as data import from a picked folder and permission-gated deletion of
 * local tracks.
 */
package com.prinodor.freemusic.mp3downloader.activities;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.ad.BannerAd;
import com.prinodor.freemusic.mp3downloader.fragments.AboutFragment;
import com.prinodor.freemusic.mp3downloader.fragments.AlbumFragment;
import com.prinodor.freemusic.mp3downloader.fragments.ChannelFragment;
import com.prinodor.freemusic.mp3downloader.fragments.DownloadFragment;
import com.prinodor.freemusic.mp3downloader.fragments.EditLyricsFragment;
import com.prinodor.freemusic.mp3downloader.fragments.EditMusicFragment;
import com.prinodor.freemusic.mp3downloader.fragments.EditPlaylistFragment;
import com.prinodor.freemusic.mp3downloader.fragments.FavoritePlaylistDetailFragment;
import com.prinodor.freemusic.mp3downloader.fragments.FeedbackFragment;
import com.prinodor.freemusic.mp3downloader.fragments.HistoryPlaylistDetailFragment;
import com.prinodor.freemusic.mp3downloader.fragments.HomeMP3MoreFragment;
import com.prinodor.freemusic.mp3downloader.fragments.HomeSingerMoreFragment;
import com.prinodor.freemusic.mp3downloader.fragments.HomeTopicMusicMoreFragment;
import com.prinodor.freemusic.mp3downloader.fragments.ImportYtFragment;
import com.prinodor.freemusic.mp3downloader.fragments.LocalMusicFragment;
import com.prinodor.freemusic.mp3downloader.fragments.LocalMusicGroupDetailFragment;
import com.prinodor.freemusic.mp3downloader.fragments.LocalPlaylistDetailFragment;
import com.prinodor.freemusic.mp3downloader.fragments.LoginUserDetailFragment;
import com.prinodor.freemusic.mp3downloader.fragments.MP3MoreFragment;
import com.prinodor.freemusic.mp3downloader.fragments.MergeDataFragment;
import com.prinodor.freemusic.mp3downloader.fragments.OnlinePlaylistDetailFragment;
import com.prinodor.freemusic.mp3downloader.fragments.RankingFragment;
import com.prinodor.freemusic.mp3downloader.fragments.SearchAlbumFragment;
import com.prinodor.freemusic.mp3downloader.fragments.SettingsFragment;
import com.prinodor.freemusic.mp3downloader.fragments.SingerDetailFragment;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.ChannelSummary;
import com.prinodor.freemusic.mp3downloader.my.DisableAppBarLayoutBehavior;
import com.prinodor.freemusic.mp3downloader.utils.BlurTransformation;
import com.prinodor.freemusic.mp3downloader.utils.ColorUtils;
import com.prinodor.freemusic.mp3downloader.utils.DisplayUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;
import com.prinodor.freemusic.mp3downloader.utils.MergeData;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.views.StrokeTextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class CommonActivity extends BaseActivity {

    public static final String KEY_ACTIVITY_TYPE = "key_activity_type";//activity 来源
    public static final String KEY_FAVORITE_BUTTON = "key_favorite_button";//显示喜爱按钮
    public static final String KEY_EDIT_PLAYLIST_TYPE = "key_edit_playlist_type";//创建或编辑本地歌单
    public static final String KEY_DATA = "key_data";//传递的数据


    @Retention(RetentionPolicy.SOURCE)
    public @interface FRAG_TYPE {
    }

    /**
     * Default type when the intent carries no KEY_ACTIVITY_TYPE extra; no switch case in
     * setupFragment matches it, so no fragment is chosen for it.
     */
    public static final int FLAG_BLANK = 0;
    public static final int FLAG_FEEDBACK = 1;//反馈
    public static final int FLAG_ABOUT = 2;//关于
    public static final int FLAG_SETTINGS = 3;//设置
    public static final int FLAG_LOCAL_MUSIC = 4;//我的音乐
    public static final int FLAG_DOWNLOAD = 5;//下载
    public static final int FLAG_LOCAL_PLAYLIST_DETAIL = 6;//本地歌单
    public static final int FLAG_ONLINE_PLAYLIST_DETAIL = 7;//在线歌单
    public static final int FLAG_FAVORITE_PLAYLIST_DETAIL = 8;//喜爱歌单
    public static final int FLAG_HISTORY_PLAYLIST_DETAIL = 9;//播放历史
    public static final int FLAG_EDIT_LYRIC = 10;//编辑歌词
    public static final int FLAG_ALBUM = 11;//专辑
    public static final int FLAG_SEARCH_ALBUM = 12;//搜索全部结果
    public static final int FLAG_RANKING = 13;//排行
    public static final int FLAG_LOCAL_MUSIC_GROUP_DETAIL = 14;//本地音乐分组详情
    public static final int FLAG_EDIT_PLAYLIST = 15;//编辑本地歌单
    public static final int FLAG_LOGIN_USER_DETAIL = 16;//登录用户详情
    public static final int FLAG_MP3_MORE = 17;//mp3更多
    public static final int FLAG_IMPORT_YOUTUBE = 18;//导入Youtube
    public static final int FLAG_CHANNEL = 19;//Youtube频道
    public static final int FLAG_EDIT_MUSIC = 20;//编辑音乐
    public static final int FLAG_HOME_MP3_MORE = 21;//最新mp3
    public static final int FLAG_HOME_SINGER_MORE = 22;//明星
    public static final int FLAG_HOME_TOPIC_MUSIC_MORE = 23;//排行榜单
    public static final int FLAG_SINGER_DETAIL = 24;//歌手详情
    public static final int FLAG_MERGE_DATA = 25;//合并旧数据

    /**
     * Static, so it is shared by every instance and outlives this activity; it starts at -1 and is
     * written only in the FLAG_EDIT_LYRIC branch of setupFragment.
     */
    public static int sCurrentFragment = -1;
    private Toolbar mToolbar;
    private AppBarLayout mAppBar;
    private CollapsingToolbarLayout mCollapsing_toolbar;
    private ImageView mIv_menu, mIv_symbol, mIv_coverMain;
    private ImageView mIv_cover;
    private FloatingActionButton mFab;
    private StrokeTextView mCollapsingSubtitle, mCollapsingTitle;
    private TextView mSubtitle;
    private TextView mToolbarTitle;

    private View mCoverContainer;
    private ViewGroup mAdPlaceholder;
    private BannerAd mBannerAd;
    /**
     * Blurs the background cover drawn into mIv_cover by updateToolbar; only the album type
     * changes its radius, to 20, before the first cover is loaded.
     */
    private BlurTransformation mBlurTransformation;

    /**
     * Request code for the system consent screen started after a RecoverableSecurityException;
     * onActivityResult uses it to retry the delete.
     */
    private static final int REQUEST_DELETE_LOCAL_MUSIC = 333;
    /**
     * Holds the content URI string of the track being deleted between the first delete attempt in
     * onEvent and the retry in onActivityResult.
     */
    private String mLocalMusicPath = "";
    /**
     * Request code for the document-tree picker opened for data import; only a RESULT_OK answer
     * with data is acted on.
     */
    private static final int OPEN_DIRECTORY_REQUEST_CODE = 2;

    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setupFragment because every switch branch writes to the views
        // it looks up; commitNow then attaches the chosen fragment synchronously, so it is in
        // place before onCreate returns.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common);

        mBlurTransformation = new BlurTransformation();

        initView();

        setupFragment();

        getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commitNow();
    }

    private void initView() {
        mAppBar = findViewById(R.id.appBar);
        mCollapsing_toolbar = findViewById(R.id.collapsing_toolbar);
        mToolbar = findViewById(R.id.toolbar);
        mCollapsingSubtitle = findViewById(R.id.collapsingSubtitle);
        mCollapsingTitle = findViewById(R.id.collapsingTitle);
        mSubtitle = findViewById(R.id.tv_subtitle);
        mToolbarTitle = findViewById(R.id.toolbarTitle);
        mIv_cover = findViewById(R.id.iv_cover);
        mIv_coverMain = findViewById(R.id.iv_coverMain);
        mIv_symbol = findViewById(R.id.iv_symbol);
        mIv_menu = findViewById(R.id.iv_menu);
        mFab = findViewById(R.id.fab);
        mCoverContainer = findViewById(R.id.coverContainer);
        mAdPlaceholder = findViewById(R.id.adPlaceholder);

        // The window is laid out under the status bar by the flags set below, so the toolbar is
        // pushed down by the status bar height to stay clear of it.
        int statusBarHeight = DisplayUtils.getStatusBarHeight(CommonActivity.this);
        FrameLayout.LayoutParams toolBarLayoutParams = (FrameLayout.LayoutParams) mToolbar.getLayoutParams();
        toolBarLayoutParams.setMargins(0, statusBarHeight, 0, 0);

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
        }

        //透明状态栏，布局延伸到状态栏下
        View decorView = getWindow().getDecorView();
        // Layout-fullscreen plus layout-stable lets content draw behind the status bar without
        // hiding it; these bits are ORed into the current flags so others already set are kept.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | option);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        toolBarClickListener();

        // Starts every screen collapsed with scrolling disabled; setupFragment re-enables
        // expansion only for types that show a cover header.
        setExpanded(false);

        // The cover fades out over the first 80% of the scroll range. With a range of 500,
        // halfScroll is 400: offset 0 gives alpha 1, offset -200 gives 0.5, offset -400 gives 0,
        // and the last 100 pixels give negative values.
        mAppBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> {
            int halfScroll = (int) (mAppBar.getTotalScrollRange() * 0.8f);
            float alpha = (float) ((halfScroll + verticalOffset) / (halfScroll * 1d));
            mIv_cover.setAlpha(alpha);
            mCoverContainer.setAlpha(alpha);

            // value is 1 when fully expanded and 0 when fully collapsed, so the toolbar title
            // fades in only over the last 20%: value 0.2 gives alpha 0, value 0.1 gives 0.5, value
            // 0 gives 1, and fully expanded gives -4.
            float value = (float) ((mAppBar.getTotalScrollRange() + verticalOffset) / (mAppBar.getTotalScrollRange() * 1d));
            float alphaVlue = (float) ((0.2 - value) / 0.2);
            mToolbarTitle.setAlpha(alphaVlue);
            // Back arrow and menu icon take the title colour once the toolbar title is visible,
            // and white while the cover is showing. If there is no navigation icon, requireNonNull
            // throws before the menu icon is tinted and the exception is only printed.
            try {
                if (mToolbarTitle.getAlpha() > 0) {
                    Drawable back = mToolbar.getNavigationIcon();
                    Objects.requireNonNull(back).setTint(ColorUtils.getColorByAttributeId(CommonActivity.this, R.attr.my_title_color));
                    mIv_menu.setColorFilter(ColorUtils.getColorByAttributeId(CommonActivity.this, R.attr.my_title_color));
                } else {
                    Drawable back = mToolbar.getNavigationIcon();
                    Objects.requireNonNull(back).setTint(ColorUtils.getColorByAttributeId(CommonActivity.this, R.attr.my_white_color));
                    mIv_menu.setColorFilter(ColorUtils.getColorByAttributeId(CommonActivity.this, R.attr.my_white_color));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    private void setupFragment() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        int activityType = intent.getIntExtra(KEY_ACTIVITY_TYPE, FLAG_BLANK);
        // The favorite button is shown unless the caller passes false; only the album branch reads
        // this flag, and the search-album branch always shows the button.
        boolean isShowFavoriteBtn = intent.getBooleanExtra(KEY_FAVORITE_BUTTON, true);

        switch (activityType) {
            case FLAG_FEEDBACK:
                //反馈
                mToolbarTitle.setText(getString(R.string.feedback));
                // Alpha 1 makes the toolbar title visible right away, because the offset listener
                // would otherwise leave it at its scroll-derived alpha on a collapsed bar that
                // never scrolls.
                mToolbarTitle.setAlpha(1);
                mFragment = new FeedbackFragment();
                break;
            case FLAG_ABOUT:
                //关于
                setExpanded(true);
                // About, settings and login screens show an expanded header that does not
                // collapse, with the symbol icon in place of the cover image.
                setCollapsingToolbarNoScroll();
                mCoverContainer.setVisibility(View.INVISIBLE);
                mToolbarTitle.setVisibility(View.GONE);
                mIv_symbol.setVisibility(View.VISIBLE);
                mIv_symbol.setImageResource(R.drawable.ic_icon_about);
                mCollapsing_toolbar.setTitle(getString(R.string.about));
                // The subtitle is the localized "current version" label followed by the version
                // name held statically in BasicApp.
                mSubtitle.setText(getString(R.string.current_version) + ": " + BasicApp.sVersionName);
                mFragment = new AboutFragment();
                break;
            case FLAG_SETTINGS:
                //设置
                setExpanded(true);
                setCollapsingToolbarNoScroll();
                mCoverContainer.setVisibility(View.INVISIBLE);
                mToolbarTitle.setVisibility(View.GONE);
                mIv_symbol.setVisibility(View.VISIBLE);
                mIv_symbol.setImageResource(R.drawable.ic_icon_setting);
                mCollapsing_toolbar.setTitle(getString(R.string.setting));
                mSubtitle.setText("");
                mFragment = new SettingsFragment();
                break;
            case FLAG_LOCAL_MUSIC:
                //我的音乐
                showBannerAd();
                mToolbarTitle.setText(getString(R.string.local_music));
                mToolbarTitle.setAlpha(1);
                mFragment = new LocalMusicFragment();
                break;
            case FLAG_DOWNLOAD:
                //下载
                showBannerAd();
                // The menu icon is only made visible here; the fragment must register its click
                // handler through setOnMenuClickListener.
                mIv_menu.setVisibility(View.VISIBLE);
                mToolbarTitle.setText(getString(R.string.download));
                mToolbarTitle.setAlpha(1);
                mFragment = new DownloadFragment();
                break;
            case FLAG_LOCAL_PLAYLIST_DETAIL:
                //本地歌单详情
                setExpanded(true);
                mIv_menu.setVisibility(View.VISIBLE);
                mCollapsing_toolbar.setTitle(getString(R.string.playlist));
                // The playlist id is read under the literal key "playlistId", not one of the KEY_
                // constants, and may be null if the caller omitted it.
                String playlistId = intent.getStringExtra("playlistId");
                mFragment = LocalPlaylistDetailFragment.getInstance(playlistId);
                break;
            case FLAG_ONLINE_PLAYLIST_DETAIL:
                //在线歌单详情
                setExpanded(true);
                mIv_menu.setVisibility(View.VISIBLE);
                mCollapsing_toolbar.setTitle(getString(R.string.playlist));
                String playlistId2 = intent.getStringExtra("playlistId");
                mFragment = OnlinePlaylistDetailFragment.getInstance(playlistId2);
                break;
            case FLAG_FAVORITE_PLAYLIST_DETAIL:
                //喜爱歌单
                setExpanded(true);
                mIv_menu.setVisibility(View.VISIBLE);
                mCollapsing_toolbar.setTitle(getString(R.string.favorite));
                String playlistId3 = intent.getStringExtra("playlistId");
                mFragment = FavoritePlaylistDetailFragment.getInstance(playlistId3);
                break;
            case FLAG_HISTORY_PLAYLIST_DETAIL:
                //播放历史
                setExpanded(true);
                mIv_menu.setVisibility(View.VISIBLE);
                mCollapsing_toolbar.setTitle(getString(R.string.play_history));
                String playlistId4 = intent.getStringExtra("playlistId");
                mFragment = HistoryPlaylistDetailFragment.getInstance(playlistId4);
                break;
            case FLAG_EDIT_LYRIC:
                //编辑歌词
                mToolbarTitle.setText(getString(R.string.edit_lyrics));
                mToolbarTitle.setAlpha(1);
                mFragment = new EditLyricsFragment();
                sCurrentFragment = FLAG_EDIT_LYRIC;
                break;
            case FLAG_ALBUM:
                //专辑
                mBlurTransformation.setRadius(20);
                setExpanded(true);
                if (isShowFavoriteBtn) {
                    mFab.show();
                    // The lambda reads mFragment when clicked, not when it is created, so it sees
                    // the AlbumFragment assigned a few lines below.
                    mFab.setOnClickListener(view -> ((AlbumFragment) mFragment).onFavoriteBtnClick());
                }
                // When the extra is missing, the header gets an empty title and the "null" cover
                // marker, and the fragment is still created with a null summary.
                AlbumSummary albumSummary = intent.getParcelableExtra(KEY_DATA);
                if (albumSummary != null) {
                    updateToolbar(albumSummary.getTitle(), "", albumSummary.getCoverUrl());
                } else {
                    updateToolbar("", "", "null");
                }
                mFragment = AlbumFragment.getInstance(albumSummary);
                break;
            case FLAG_SEARCH_ALBUM:
                //搜索结果
                setExpanded(true);
                mFab.show();
                mFab.setOnClickListener(view -> ((SearchAlbumFragment) mFragment).onFavoriteBtnClick());
                AlbumSummary albumSummary2 = intent.getParcelableExtra(KEY_DATA);
                if (albumSummary2 != null) {
                    updateToolbar(albumSummary2.getTitle(), "", albumSummary2.getCoverUrl());
                } else {
                    updateToolbar("", "", "null");
                }
                mFragment = SearchAlbumFragment.getInstance(albumSummary2);
                break;
            case FLAG_RANKING:
                //排行
                mToolbarTitle.setText("Ranking");
                mToolbarTitle.setAlpha(1);
                mFragment = new RankingFragment();
                break;
            case FLAG_LOCAL_MUSIC_GROUP_DETAIL:
                //本地音乐分组详情
                String title = intent.getStringExtra("title");
                // Raw, unchecked list taken from the "data" extra and handed to the fragment
                // unchanged; the toolbar title comes from the "title" extra.
                ArrayList data = intent.getParcelableArrayListExtra("data");
                mToolbarTitle.setText(title);
                mToolbarTitle.setAlpha(1);
                mFragment = LocalMusicGroupDetailFragment.getInstance(data);
                break;
            case FLAG_EDIT_PLAYLIST:
                //编辑本地歌单
                mToolbarTitle.setText(getString(R.string.edit_playlist));
                mToolbarTitle.setAlpha(1);
                // Without a KEY_EDIT_PLAYLIST_TYPE extra the fragment is created with
                // EditPlaylistFragment.TYPE_ONLINE.
                mFragment = EditPlaylistFragment.getInstance(intent.getIntExtra(KEY_EDIT_PLAYLIST_TYPE, EditPlaylistFragment.TYPE_ONLINE));
                break;
            case FLAG_LOGIN_USER_DETAIL:
                //登录用户详情
                setExpanded(true);
                setCollapsingToolbarNoScroll();
                mCoverContainer.setVisibility(View.INVISIBLE);
                mToolbarTitle.setVisibility(View.GONE);
                // Title and cover come from stored login preferences; an empty photo URL is turned
                // into the "null" marker inside updateToolbar.
                updateToolbar(PrefsUtils.getString("key_login_user_display_name", ""), "", PrefsUtils.getString("key_login_user_photo_url", ""));
                mFragment = new LoginUserDetailFragment();
                break;
            case FLAG_MP3_MORE:
                //首页歌单-更多
                AlbumSummary albumSummaryMore = intent.getParcelableExtra(KEY_DATA);
                if (albumSummaryMore != null) {
                    updateToolbar(albumSummaryMore.getTitle(), "", albumSummaryMore.getCoverUrl());
                } else {
                    updateToolbar("", "", "null");
                }
                mFragment = MP3MoreFragment.getInstance(albumSummaryMore);
                break;
            case FLAG_IMPORT_YOUTUBE:
                //导入youtube
                mToolbarTitle.setText(R.string.import_playlist);
                mToolbarTitle.setAlpha(1);
                mFragment = new ImportYtFragment();
                break;
            case FLAG_CHANNEL:
                //Youtube频道
                setExpanded(true);
                ChannelSummary channelSummary = intent.getParcelableExtra(KEY_DATA);
                if (channelSummary != null) {
                    updateToolbar(channelSummary.getTitle(), "", channelSummary.getCoverUrl());
                } else {
                    updateToolbar("", "", "null");
                }
                mFragment = ChannelFragment.getInstance(channelSummary);
                break;
            case FLAG_EDIT_MUSIC:
                //编辑音乐
                mToolbarTitle.setText(getString(R.string.edit_music));
                mToolbarTitle.setAlpha(1);
                // Passes the whole extras bundle, including KEY_ACTIVITY_TYPE, so the fragment
                // reads its own arguments from it.
                mFragment = EditMusicFragment.getInstance(intent.getExtras());
                break;
            case FLAG_HOME_MP3_MORE:
                //首页-更多最新
                AlbumSummary albumSummaryNewr = intent.getParcelableExtra(KEY_DATA);
                if (albumSummaryNewr != null) {
                    updateToolbar(albumSummaryNewr.getTitle(), "", albumSummaryNewr.getCoverUrl());
                } else {
                    updateToolbar("", "", "null");
                }
                mFragment = HomeMP3MoreFragment.getInstance(albumSummaryNewr);
                break;
            case FLAG_HOME_SINGER_MORE:
                //首页-明星
                updateToolbar(getString(R.string.hot_singer), "", "null");
                mFragment = new HomeSingerMoreFragment();
                break;
            case FLAG_HOME_TOPIC_MUSIC_MORE:
                //首页排行榜单
                AlbumSummary albumSummaryTopicMusicMore = intent.getParcelableExtra(KEY_DATA);
                if (albumSummaryTopicMusicMore != null) {
                    updateToolbar(albumSummaryTopicMusicMore.getTitle(), "", albumSummaryTopicMusicMore.getCoverUrl());
                } else {
                    updateToolbar("", "", "null");
                }
                mFragment = HomeTopicMusicMoreFragment.getInstance(albumSummaryTopicMusicMore);
                break;
            case FLAG_SINGER_DETAIL:
                //歌手详情
                AlbumSummary singerDetail = intent.getParcelableExtra(KEY_DATA);
                // Only this type expands the header conditionally: with no summary it stays
                // collapsed and the fragment receives an empty singer name.
                if (singerDetail != null) {
                    setExpanded(true);
                    updateToolbar(singerDetail.getTitle(), "", singerDetail.getCoverUrl());
                } else {
                    updateToolbar("", "", "null");
                }
                mFragment = SingerDetailFragment.getInstance(singerDetail != null ? singerDetail.getTitle() : "");
                break;
            case FLAG_MERGE_DATA:
                //合并数据
                mToolbarTitle.setText("导入Hi Music数据");
                mToolbarTitle.setAlpha(1);
                mFragment = new MergeDataFragment();
                break;
        }
    }

    private void setCollapsingToolbarNoScroll() {
        // The cast needs the CollapsingToolbarLayout to be a direct child of the AppBarLayout.
        AppBarLayout.LayoutParams mParams = (AppBarLayout.LayoutParams) mCollapsing_toolbar.getLayoutParams();//获取CollapsingToolbarLayout的布局参数
        // Overwrites every scroll flag set in the layout XML with the single value 2, changing how
        // the header reacts to scrolling.
        mParams.setScrollFlags(2);//设置折叠行为为不折叠
    }

    private void showBannerAd() {
        if (!DownloadPermissionUtils.hasDownloadPermission()) {
            return;
        }
        //调整布局，为横幅广告留出位置
        FrameLayout.LayoutParams toolBarLayoutParams = (FrameLayout.LayoutParams) mToolbar.getLayoutParams();
        // Moves the status-bar inset from the toolbar to the ad placeholder, so the banner sits
        // right under the status bar and the toolbar follows it without a gap.
        toolBarLayoutParams.setMargins(0, 0, 0, 0);
        int statusBarHeight = DisplayUtils.getStatusBarHeight(CommonActivity.this);
        LinearLayout.LayoutParams adPlaceholderLayoutParams = (LinearLayout.LayoutParams) mAdPlaceholder.getLayoutParams();
        adPlaceholderLayoutParams.setMargins(0, statusBarHeight, 0, 0);
        mAdPlaceholder.setLayoutParams(adPlaceholderLayoutParams);
        //广告
        mBannerAd = new BannerAd(CommonActivity.this, mAdPlaceholder);
        mBannerAd.loadAd();
    }

    /**
     * 更新toolbar
     */
    public void updateToolbar(String collbar_title, String subtitle, String coverUrl) {
        // The same title goes to the collapsing bar, the toolbar text and the stroked title view,
        // so whichever one is visible for the current state shows it.
        mCollapsing_toolbar.setTitle(collbar_title);
        mToolbarTitle.setText(collbar_title);
        mCollapsingTitle.setText(collbar_title);
        mCollapsingSubtitle.setText(subtitle);

        // Null or empty cover URLs are replaced with the string "null" before being passed to
        // LocalMediaUtils, matching what the setupFragment branches pass when data is missing.
        if (coverUrl == null || coverUrl.isEmpty()) {
            coverUrl = "null";
        }

        // Loaded twice: blurred into the background image and unblurred into the main cover image.
        LocalMediaUtils.setLocalMusicCover(this, mIv_cover, coverUrl, mBlurTransformation);

        LocalMediaUtils.setLocalMusicCover(this, mIv_coverMain, coverUrl);

        // Exact string match: only these three chart titles switch the header to the large font,
        // and any other text, including a translated one, keeps the default style.
        if (collbar_title.equals("Weekly 20") || collbar_title.equals("Top 100") || collbar_title.equals("Latest")) {
            setBigFont();
        }
    }

    private void setBigFont() {
        // Loads the typeface from app assets on every call; it replaces the cover and toolbar
        // title with a large expanded title in that font.
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "font/youshebiaotihei_2.ttf");
        //cover
        mCoverContainer.setVisibility(View.INVISIBLE);
        //标题
        mToolbarTitle.setVisibility(View.GONE);
        //collapsing_toobar
        mCollapsing_toolbar.setExpandedTitleTextAppearance(R.style.expandedTitleTextAppearance_bigTitle);
        mCollapsing_toolbar.setExpandedTitleTypeface(typeface);
        mCollapsing_toolbar.setCollapsedTitleTypeface(typeface);
    }

    /**
     * Ignores null listeners, so a fragment cannot clear a handler this way; it only works after
     * initView has found the menu view.
     */
    public void setOnMenuClickListener(View.OnClickListener onClickListener) {
        if (mIv_menu == null || onClickListener == null) {
            return;
        }
        mIv_menu.setOnClickListener(onClickListener);
    }

    /**
     * Swapping the coordinator behavior controls whether the app bar can be dragged or scrolled.
     * Expanding attaches the standard AppBarLayout.Behavior; collapsing attaches
     * DisableAppBarLayoutBehavior and hides the blurred cover. The false in setExpanded skips the
     * animation.
     */
    public void setExpanded(boolean isExpanded) {
        if (isExpanded) {
            mAppBar.setExpanded(true, false);
            mIv_cover.setVisibility(View.VISIBLE);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBar.getLayoutParams();
            params.setBehavior(new AppBarLayout.Behavior());
        } else {
            mAppBar.setExpanded(false, false);
            mIv_cover.setVisibility(View.INVISIBLE);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBar.getLayoutParams();
            params.setBehavior(new DisableAppBarLayoutBehavior());
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity; every item, handled or not, is reported as consumed by
        // returning true.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void toolBarClickListener() {
        mCollapsing_toolbar.setOnClickListener(new View.OnClickListener() {
            // Sliding window of the last COUNTS click times; a trigger needs all five clicks
            // inside DURATION.
            static final int COUNTS = 5;//点击次数
            static final long DURATION = 3000;//规定有效时间
            long[] mHits = new long[COUNTS];//记录要连续点击的次数

            @Override
            public void onClick(View v) {
                // The gesture only works while the collapsing title is the settings string, which
                // only the settings branch sets.
                if (mCollapsing_toolbar.getTitle() != null && mCollapsing_toolbar.getTitle().equals(getString(R.string.setting))) {
                    //实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于DURATION，即连续5次点击
                    System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                    mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                    if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                        String s = "您已在[" + DURATION + "]ms内连续点击【" + mHits.length + "】次了！！！";
                        System.out.println("----- " + s);
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the device id from BasicApp to the clipboard as plain text under
                        // the label "Label"; the message string above is only printed to standard
                        // output.
                        ClipData clip = ClipData.newPlainText("Label", BasicApp.getInstance().getDeviceId_2());
                        clipboard.setPrimaryClip(clip);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Retries the delete with the URI saved in onEvent once the consent screen returns,
        // without checking resultCode; a failure is only printed, and on success listeners are
        // told to reload local music.
        if (requestCode == REQUEST_DELETE_LOCAL_MUSIC) {
            try {
                getContentResolver().delete(Uri.parse(mLocalMusicPath), null, null);
                EventBus.getDefault().post(new MessageEvent("update_local_music"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // Import goes ahead only when the picker returns RESULT_OK with non-null data; the chosen
        // tree URI is passed to MergeData.
        if (requestCode == OPEN_DIRECTORY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri uri;
            if (resultData != null) {
                uri = resultData.getData();
                MergeData.merge(this, uri);
            }
        }

    }

    @Override
    public void onEvent(MessageEvent event) {
        // The base handler runs first, then the message text selects one of four actions; other
        // messages are ignored here.
        super.onEvent(event);
        if ("msg_import_old_data".equals(event.getMsg())) {
            //合并数据
            if (DownloadUtils.isScopedStorage()) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(intent, OPEN_DIRECTORY_REQUEST_CODE);
            } else {
                MergeData.merge(this, null);
            }
        } else if ("playlist_favorite_true".equals(event.getMsg())) {
            //喜爱
            mFab.setActivated(true);
        } else if ("playlist_favorite_false".equals(event.getMsg())) {
            //取消喜爱
            mFab.setActivated(false);
        } else if ("delete_local_music".equals(event.getMsg())) {
            //删除本地音乐
            try {
                // The path is saved before the delete so the retry in onActivityResult can reuse
                // it if the system asks for user consent.
                mLocalMusicPath = event.getExtraString();
                getContentResolver().delete(Uri.parse(mLocalMusicPath), null, null);
            } catch (RecoverableSecurityException e) {
                // RecoverableSecurityException exists only from API 29, so this check and the
                // catch clause both apply there; the consent dialog is started with
                // REQUEST_DELETE_LOCAL_MUSIC so its result leads to the retry.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    IntentSender sender = e.getUserAction().getActionIntent().getIntentSender();
                    try {
                        startIntentSenderForResult(sender, REQUEST_DELETE_LOCAL_MUSIC, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException sendIntentException) {
                        sendIntentException.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner exists only when showBannerAd got past its permission check, so it is
        // released only when it was created.
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
    }
}
