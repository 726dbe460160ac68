/*
 * A base activity for screens with a search bar that opens SearchActivity and a playing-wave icon
 * that reflects and resumes playback. Subclasses must call initComponent after their layout is set
 * and before onResume, because onResume tints an icon that initComponent looks up. A receiver
 * registered in onCreate and unregistered in onDestroy starts or stops the wave animation on two
 * broadcast actions. initComponent also loads the saved playlist off the main thread, picking the
 * online or local list from one stored preference, and shows the wave icon when that list has
 * entries.
 */
package com.prinodor.freemusic.mp3downloader.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.PlayerPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.ColorUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchToolBarActivity extends BaseActivity {
    public class ToolBarActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Throws if the broadcast carries no action; other actions are ignored.
            Objects.requireNonNull(action);
            if (action.equals("com.kuri.start_wave")) {
                SearchToolBarActivity.this.playWaveAnimation();
            } else if (action.equals("com.kuri.stop_wave")) {
                SearchToolBarActivity.this.stopWaveAnimation();
            }
        }
    }

    protected RelativeLayout mRl_searchBar;
    private ImageView mIv_searchIcon;
    protected ImageView waveAnimation;
    private AnimationDrawable mWaveAnimationDrawable;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it belongs to a single activity
     * instance.
     */
    protected ToolBarActivityReceiver searchToolBarReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //change icon color
        if (DownloadPermissionUtils.hasDownloadPermission()) {
            mIv_searchIcon.setColorFilter(ColorUtils.getColorByAttributeId(this, R.attr.my_primary_color));
        } else if (DownloadPermissionUtils.hasBbPermission()) {
            mIv_searchIcon.setColorFilter(ColorUtils.getColorByAttributeId(this, R.attr.my_search_tag_color));
        } else {
            mIv_searchIcon.setColorFilter(Color.BLACK);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(this.searchToolBarReceiver);
        super.onDestroy();
    }

    protected void initComponent() {
        mRl_searchBar = findViewById(R.id.rl_searchBar);
        mRl_searchBar.setOnClickListener(v -> startActivity(new Intent(SearchToolBarActivity.this, SearchActivity.class)));
        mIv_searchIcon = findViewById(R.id.iv_searchIcon);

        this.waveAnimation = findViewById(R.id.playing_wave_icon);
        this.waveAnimation.setOnClickListener(v -> {
            // While the floating player runs, a click only broadcasts a request to switch to its
            // full view and starts no playback here.
            if (FloatingPlayerService.sIsServiceRunning) {
                sendBroadcast(new Intent("msg_switch_full"));
                return;
            }
            try {
                // The same preference decides both here and in the load below which list is
                // played, so a click plays from the list that was loaded.
                if (PrefsUtils.getBoolean("key_player_is_youtube_music", false)) {
                    // An empty list does nothing. An index out of range is caught below and only
                    // logged.
                    if (PlayerData.getInstance().getOnlineMusics().size() < 1) {
                        return;
                    }
                    PlayerUtils.play(SearchToolBarActivity.this, PlayerData.getInstance().getOnlineMusics().get(PlayerData.getInstance().getPlayingIndex()), true);
                    return;
                }
                // An empty local list means nothing to resume, so the click does nothing.
                if (PlayerDataLocalMusic.getInstance().getLocalMusics().size() < 1) {
                    return;
                }
                PlayerUtils.play(SearchToolBarActivity.this, PlayerDataLocalMusic.getInstance().getLocalMusics().get(PlayerDataLocalMusic.getInstance().getPlayingIndex()), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The DAO read runs on the io scheduler and the result is handled on the main thread;
        // AutoDispose ends the subscription with this activity's lifecycle.
        if (PrefsUtils.getBoolean("key_player_is_youtube_music", false)) {
            Single.fromCallable(() -> BasicApp.getInstance().getRepository().getPlayerPlaylistDao().getAllOnlineMusics()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SearchToolBarActivity.this))).subscribe(new MyDisposableSingleObserver<List<PlayerPlaylistEntity>>() {
                public void onSuccess(List<PlayerPlaylistEntity> list) {
                    // An empty or null result leaves the wave icon's visibility and the player's
                    // list unchanged.
                    if (list != null && list.size() > 0) {
                        waveAnimation.setVisibility(View.VISIBLE);
                        List<OnlineMusicVO> onlineMusics = new ArrayList<>();
                        for (PlayerPlaylistEntity entity : list) {
                            OnlineMusicVO parseOnlineMusic = OnlineMusicVO.parseOnlineMusic(entity);
                            onlineMusics.add(parseOnlineMusic);
                        }
                        // Replaces the player's whole online list with the rows loaded from the
                        // database, converted one by one in their order.
                        PlayerData.getInstance().replaceAll(onlineMusics);
                    }
                }

                public void onError(Throwable th) {
                    super.onError(th);
                }
            });
        } else {
            Single.fromCallable(() -> BasicApp.getInstance().getRepository().getPlayerPlaylistDao().getAllLocalMusics()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SearchToolBarActivity.this))).subscribe(new MyDisposableSingleObserver<List<PlayerPlaylistEntity>>() {
                public void onSuccess(List<PlayerPlaylistEntity> list) {
                    if (list != null && list.size() > 0) {
                        waveAnimation.setVisibility(View.VISIBLE);
                        List<LocalMusicVO> localMusics = new ArrayList<>();
                        for (PlayerPlaylistEntity entity : list) {
                            LocalMusicVO parseLocalMusic = LocalMusicVO.parseLocalMusic(entity);
                            localMusics.add(parseLocalMusic);
                        }
                        // Replaces the player's whole local list with the converted rows, in the
                        // same order.
                        PlayerDataLocalMusic.getInstance().replaceAll(localMusics);
                    }
                }

                public void onError(Throwable th) {
                    super.onError(th);
                }
            });
        }
    }

    private void registerReceiver() {
        this.searchToolBarReceiver = new ToolBarActivityReceiver();
        // One receiver is registered twice, once per action, so it is unregistered with a single
        // call in onDestroy.
        registerReceiver(this.searchToolBarReceiver, new IntentFilter("com.kuri.start_wave"));
        registerReceiver(this.searchToolBarReceiver, new IntentFilter("com.kuri.stop_wave"));
    }

    public void playWaveAnimation() {
        // After the first call the drawable is cached, so later calls only restart it.
        if (this.mWaveAnimationDrawable != null) {
            this.mWaveAnimationDrawable.start();
        } else if (this.waveAnimation != null) {
            try {
                // The first call sets the wave drawable on the icon and keeps the
                // AnimationDrawable it produces; a failure is only logged and the field stays
                // null.
                this.waveAnimation.setImageResource(R.drawable.ani_wave);
                this.mWaveAnimationDrawable = (AnimationDrawable) this.waveAnimation.getDrawable();
                this.mWaveAnimationDrawable.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopWaveAnimation() {
        // Does nothing if the animation has never been started, since the drawable is only created
        // by playWaveAnimation.
        if (this.mWaveAnimationDrawable != null) {
            this.mWaveAnimationDrawable.stop();
        }
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so the home item closes the screen and any other item is
        // consumed without action.
        return true;
    }
}
