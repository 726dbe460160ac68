/*
 * Runs the player's playlist screen, which holds three lists: online tracks, local tracks and MP3
 * entries with download status. Exactly one list is visible, chosen by
 * FloatingPlayerService.sIsYtMusic and by whether the first local path starts with "http".
 * updatePlayList pushes the current list from PlayerData or PlayerDataLocalMusic into the visible
 * adapter, saves that list, and scrolls to the playing item. For MP3 lists, download rows are
 * queried on an io thread, matched to each entry to get its status, and delivered on the main
 * thread. A database observer repeats this while the proxy lives, and destroy removes it.
 */
package com.prinodor.freemusic.mp3downloader.player;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.adapters.LocalMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.adapters.MP3Adapter;
import com.prinodor.freemusic.mp3downloader.adapters.OnlineMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.LocalMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.OnlineMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.models.PlainAlbumData;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlayerPlayListProxy {

    private Context mContext;
    /**
     * When this is null, init returns at once and no view or adapter field is assigned.
     */
    private View mView;

    private RecyclerView mRv_onlineMusic;
    private LocalMusicItemAdapter mLocalMusicItemAdapter;
    private RecyclerView mRv_localMusic;
    private OnlineMusicItemAdapter mOnlineMusicItemAdapter;
    private RecyclerView mRv_mp3;
    private MP3Adapter mMP3Adapter;
    private View mIv_locate;

    // mp3 download listener
    private Observer<List<DownloadedEntity>> mObserver_mp3Download;

    public PlayerPlayListProxy(Context context, View view) {
        mContext = context;
        mView = view;
        init();
    }

    /**
     * Adapters are created before updatePlayList because it fills them, and the download observer
     * is registered last, after the first fill.
     */
    private void init() {
        if (mView == null) {
            return;
        }

        // init views
        mRv_onlineMusic = mView.findViewById(R.id.rv_onlineMusic);
        mRv_localMusic = mView.findViewById(R.id.rv_localMusic);
        mRv_mp3 = mView.findViewById(R.id.rv_mp3);
        mIv_locate = mView.findViewById(R.id.iv_locate);

        // set listener
        mIv_locate.setOnClickListener(v1 -> onLocatePlaying());

        // setup adapter
        // online music
        mOnlineMusicItemAdapter = new OnlineMusicItemAdapter(mContext);
        mOnlineMusicItemAdapter.setOnItemClickListener((iv_cover, vo) -> PlayerUtils.play(mContext, vo));
        mOnlineMusicItemAdapter.setOnMenuClickListener((iv_menu, data) -> new OnlineMusicMenuDialog(mContext, data, "", OnlineMusicMenuDialog.WHERE_PLAYER_PLAYLIST).show());
        mRv_onlineMusic.setAdapter(mOnlineMusicItemAdapter);
        mRv_onlineMusic.addItemDecoration(new MySpaceItemDecoration(mContext));
        // local music
        mLocalMusicItemAdapter = new LocalMusicItemAdapter(mContext);
        mLocalMusicItemAdapter.setOnItemClickListener((iv_cover, data) -> PlayerUtils.play(mContext, data));
        mLocalMusicItemAdapter.setOnMenuClickListener((iv_menu, data) -> new LocalMusicMenuDialog(mContext, data, true).show());
        mRv_localMusic.setAdapter(mLocalMusicItemAdapter);
        mRv_localMusic.addItemDecoration(new MySpaceItemDecoration(mContext));
        // mp3
        mMP3Adapter = new MP3Adapter(mContext);
        // MP3 rows wrap a LocalMusicVO, so playback receives the wrapped music and not the row
        // object.
        mMP3Adapter.setOnItemClickListener((iv_cover, vo) -> PlayerUtils.play(mContext, vo.getMusic()));
        mRv_mp3.setAdapter(mMP3Adapter);
        mRv_mp3.addItemDecoration(new MySpaceItemDecoration(mContext));

        // report data to adapter
        updatePlayList();

        // observe mp3 download status, at first init
        observeDownloadStatus();
    }

    private boolean isMP3List() {
        if (!FloatingPlayerService.sIsYtMusic) {
            List<LocalMusicVO> musicList = PlayerDataLocalMusic.getInstance().getLocalMusics();
            return musicList.size() > 0 && musicList.get(0).getFilePath().startsWith("http");
        }
        return false;
    }

    public void updatePlayList() {
        if (isMP3List()) {
            // setup adapter
            mRv_mp3.setVisibility(View.VISIBLE);
            // The hidden lists are set INVISIBLE rather than GONE, so they keep their layout
            // space.
            mRv_localMusic.setVisibility(View.INVISIBLE);
            mRv_onlineMusic.setVisibility(View.INVISIBLE);
            if (mMP3Adapter != null) {
                // Unlike the other branches, the MP3 adapter is filled asynchronously, and saving
                // happens later in its onSuccess.
                updateMP3Adapter();
            }

        } else if (FloatingPlayerService.sIsYtMusic) {
            // setup adapter
            mRv_onlineMusic.setVisibility(View.VISIBLE);
            mRv_localMusic.setVisibility(View.INVISIBLE);
            mRv_mp3.setVisibility(View.INVISIBLE);
            if (mOnlineMusicItemAdapter != null) {
                List<OnlineMusicVO> list = PlayerData.getInstance().getOnlineMusics();
                mOnlineMusicItemAdapter.setData(list);
                // The same list instance that is displayed is the one saved, so the stored
                // playlist matches what is shown.
                mOnlineMusicItemAdapter.notifyDataSetChanged();

                // save play list
                PlayerData.getInstance().save2DB(list);
            }

        } else {
            // setup adapter
            mRv_localMusic.setVisibility(View.VISIBLE);
            mRv_onlineMusic.setVisibility(View.INVISIBLE);
            mRv_mp3.setVisibility(View.INVISIBLE);
            if (mLocalMusicItemAdapter != null) {
                List<LocalMusicVO> list = PlayerDataLocalMusic.getInstance().getLocalMusics();
                mLocalMusicItemAdapter.setData(list);
                mLocalMusicItemAdapter.notifyDataSetChanged();

                // save play list
                PlayerDataLocalMusic.getInstance().save2DB(list);
            }
        }
        // Runs after the data is set so the scroll target exists in the adapter. For the MP3
        // branch, however, the data may still be loading.
        onLocatePlaying();
    }

    /**
     * Mirrors the three-way choice in updatePlayList so it scrolls whichever list is visible. An
     * index of -1 means nothing is playing, and no scroll happens. This also runs on each tap of
     * the locate icon.
     */
    private void onLocatePlaying() {
        if (isMP3List()) {
            int index = PlayerDataLocalMusic.getInstance().getPlayingIndex();
            if (index != -1) {
                mRv_mp3.smoothScrollToPosition(index);
            }
        } else if (FloatingPlayerService.sIsYtMusic) {
            int index = PlayerData.getInstance().getPlayingIndex();
            if (index != -1) {
                mRv_onlineMusic.smoothScrollToPosition(index);
            }
        } else {
            int index = PlayerDataLocalMusic.getInstance().getPlayingIndex();
            if (index != -1) {
                mRv_localMusic.smoothScrollToPosition(index);
            }
        }
    }


    /*
     * mp3
     * */

    private void updateMP3Adapter() {
        // Captured on the calling thread before the io hop; the same list is parsed in the
        // callable and saved in onSuccess.
        List<LocalMusicVO> localMusics = PlayerDataLocalMusic.getInstance().getLocalMusics();
        Single
                .fromCallable(() -> {
                    // Runs on the io thread because of subscribeOn below. The callable returns the
                    // parsed entries with a download status attached from the stored rows.
                    List<DownloadedEntity> downloads = DownloadDatabase.getInstance(mContext).downloadedDao().getAll(); // query data from db
                    List<PlainAlbumData> mp3s = PlainAlbumData.parsePlainAlbumData(localMusics);
                    return DownloadUtils.checkDownloadStatus(downloads, mp3s); // check download status
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<PlainAlbumData>>() {
                    @Override
                    public void onSuccess(List<PlainAlbumData> plainAlbumData) {
                        // update views
                        mMP3Adapter.setData(plainAlbumData);
                        mMP3Adapter.notifyDataSetChanged();

                        // highlight current music if needed
                        try {
                            // If the playing index is -1 or out of range, get throws and the catch
                            // below skips the highlight and the broadcasts, but the save after it
                            // still runs.
                            String videoId = PlayerDataLocalMusic.getInstance().getLocalMusics().get(PlayerDataLocalMusic.getInstance().getPlayingIndex()).getVideoId();

                            // song name highlight
                            MessageEvent event = new MessageEvent("msg_highlight_playing");
                            event.setExtraString(videoId);
                            EventBus.getDefault().post(event);

                            // broadcast the download status of the playing music
                            for (PlainAlbumData _vo : plainAlbumData) {
                                if (_vo.getMusic() != null && _vo.getMusic().getVideoId().equals(videoId)) {
                                    // Only statuses 0 and 2 send a broadcast; any other status for
                                    // the playing track sends nothing.
                                    if (_vo.getDownloadStatus() == 0) {
                                        mContext.sendBroadcast(new Intent("msg_current_download_not"));
                                    }

                                    if (_vo.getDownloadStatus() == 2) {
                                        mContext.sendBroadcast(new Intent("msg_current_download_done"));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // save
                        PlayerDataLocalMusic.getInstance().save2DB(localMusics);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    // observe mp3 download status
    private void observeDownloadStatus() {
        // Without storage permission no observer is registered, so MP3 statuses refresh only when
        // updatePlayList runs.
        if (!DownloadUtils.hasExternalStoragePermission(mContext)) return; // check permission

        mObserver_mp3Download = downloads -> {
            // The emitted rows are ignored. The callback re-queries through updateMP3Adapter, and
            // only while the MP3 list is the active one.
            if (isMP3List() && mMP3Adapter != null) updateMP3Adapter();
        };
        // observeForever is not tied to any lifecycle, so the observer keeps firing until destroy
        // removes it.
        DownloadDatabase.getInstance(mContext).downloadedDao().getAll_rx().observeForever(mObserver_mp3Download);
    }


    /**
     * Must be called when the view goes away. Otherwise the forever observer keeps calling
     * updateMP3Adapter against this proxy's adapter and context.
     */
    public void destroy() {
        // remove mp3 download listener
        if (mObserver_mp3Download != null) {
            DownloadDatabase.getInstance(mContext).downloadedDao().getAll_rx().removeObserver(mObserver_mp3Download);
        }
    }


}
