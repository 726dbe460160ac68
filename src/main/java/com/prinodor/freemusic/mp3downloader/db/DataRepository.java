/*
 * Gathers the app's data access in one lazily created shared instance: DAO getters over
 * AppDatabase, online playlist operations routed through an OnlinePlaylistHelper, and network
 * calls through APIService and the NewPipe extractor. The asynchronous song mutations for local
 * and online playlists run on the io scheduler, write the song rows first, then bring the owning
 * playlist's song count and cover up to date and post a "music_list_changed" EventBus message. For
 * user-created and favorite online playlists the same change is mirrored to the server and the
 * shared playlist version in BasicApp is bumped, unless PlaylistUtils reports a recovery in
 * progress. Network methods build string parameter maps, pick the login user id over the guest id
 * when one is set, and return Singles or Completables, while fire-and-forget methods subscribe
 * themselves with MyDisposableCompletableObserver. getInstance must be called with the database
 * and service before any instance method can be reached.
 */
package com.prinodor.freemusic.mp3downloader.db;

import android.os.Build;

import androidx.lifecycle.LiveData;

import com.google.gson.Gson;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.api.APIService;
import com.prinodor.freemusic.mp3downloader.db.dao.LocalMusicDao;
import com.prinodor.freemusic.mp3downloader.db.dao.LocalPlaylistDao;
import com.prinodor.freemusic.mp3downloader.db.dao.OnlineMusicDao;
import com.prinodor.freemusic.mp3downloader.db.dao.PlayerPlaylistDao;
import com.prinodor.freemusic.mp3downloader.db.dao.SearchHistoryDao;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.SearchHistoryEntity;
import com.prinodor.freemusic.mp3downloader.interfaces.IOnlineMusic;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;
import com.prinodor.freemusic.mp3downloader.models.AppVersion;
import com.prinodor.freemusic.mp3downloader.models.BackEndPlaylist;
import com.prinodor.freemusic.mp3downloader.models.BaseResponse;
import com.prinodor.freemusic.mp3downloader.models.FeedbackReq;
import com.prinodor.freemusic.mp3downloader.models.HotSearchKeyword;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.MP3Response;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OtherPlaylist;
import com.prinodor.freemusic.mp3downloader.models.RankPlaylist;
import com.prinodor.freemusic.mp3downloader.models.Singer;
import com.prinodor.freemusic.mp3downloader.models.SystemInfo;
import com.prinodor.freemusic.mp3downloader.models.UserEvent;
import com.prinodor.freemusic.mp3downloader.models.UserInfo;
import com.prinodor.freemusic.mp3downloader.models.YYHotPlaylists;
import com.prinodor.freemusic.mp3downloader.models.YYPlaylistDetail;
import com.prinodor.freemusic.mp3downloader.models.YtVideoInfo;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.utils.CommonUtil;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.MergePlaylistUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PlaylistUtils;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.ServiceList;
import org.schabi.newpipe.extractor.channel.ChannelInfo;
import org.schabi.newpipe.extractor.playlist.PlaylistInfo;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public class DataRepository {

    /**
     * volatile so the unsynchronized first null check in getInstance sees a fully constructed
     * object published by another thread.
     */
    private static volatile DataRepository sInstance;
    private final AppDatabase mDatabase;
    private APIService mApiService;
    /**
     * Built once in the constructor from the same database; most playlist CRUD methods below
     * delegate to it, while getGuestAllPlaylist, getLoginAllPlaylist, mergePlaylist and the
     * playlist updates in the online delete paths go straight to the raw online playlist DAO.
     */
    private OnlinePlaylistHelper mOnlinePlaylistHelper;

    private long mLastPostUserEvent = 0;

    private DataRepository(final AppDatabase database, APIService apiService) {
        mDatabase = database;
        mApiService = apiService;
        mOnlinePlaylistHelper = new OnlinePlaylistHelper(database.onlinePlaylistDao());
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from building two instances. The arguments
     * matter only on the first call; later calls return the existing instance and ignore them.
     */
    public static DataRepository getInstance(final AppDatabase database, APIService apiService) {
        if (sInstance == null) {
            synchronized (DataRepository.class) {
                if (sInstance == null) {
                    sInstance = new DataRepository(database, apiService);
                }
            }
        }
        return sInstance;
    }

    //+-------------------------DAO--------------------------------------------------
    // search_history

    public SearchHistoryDao getSearchHistoryDao() {
        return mDatabase.searchHistoryDao();
    }

    // online_music

    public OnlineMusicDao getOnlineMusicDao() {
        return mDatabase.onlineMusicDao();
    }

    // online_playlist

    public OnlinePlaylistHelper getOnlinePlaylistDao() {
        return mOnlinePlaylistHelper;
    }

    // local_music

    public LocalMusicDao getLocalMusicDao() {
        return mDatabase.localMusicDao();
    }

    // player_playlist

    public PlayerPlaylistDao getPlayerPlaylistDao() {
        return mDatabase.playerPlaylistDao();
    }

    // local_playlist

    public LocalPlaylistDao getLocalPlaylistDao() {
        return mDatabase.localPlaylistDao();
    }

    //+-------------------------Playlist_CRUD----------------------------------------

    // CRUD_Playlist

    public int update(OnlinePlaylistEntity playlist) {
        return mOnlinePlaylistHelper.update(playlist);
    }

    public long insert(OnlinePlaylistEntity playlist) {
        return mOnlinePlaylistHelper.insert(playlist);
    }

    public void insertAll(List<OnlinePlaylistEntity> playlist) {
        mOnlinePlaylistHelper.insertAll(playlist);
    }

    public List<OnlinePlaylistEntity> getGuestAllPlaylist() {
        return mDatabase.onlinePlaylistDao().getGuestAllPlaylist();
    }

    public List<OnlinePlaylistEntity> getLoginAllPlaylist(String userId) {
        return mDatabase.onlinePlaylistDao().getLoginAllPlaylist(userId);
    }

    // CRUD_Playlist:rx

    public List<OnlinePlaylistEntity> getPlaylistByName(String name) {
        return mOnlinePlaylistHelper.getPlaylistByName(name);
    }

    public LiveData<List<OnlinePlaylistEntity>> getAllPlaylists_rx() {
        return mOnlinePlaylistHelper.getAllPlaylists_rx();
    }

    public List<OnlinePlaylistEntity> getPlaylists(int playlistType) {
        return mOnlinePlaylistHelper.getPlaylists(playlistType);
    }

    public LiveData<List<OnlinePlaylistEntity>> getPlaylists_rx(int playlistType) {
        return mOnlinePlaylistHelper.getPlaylists_rx(playlistType);
    }

    public List<OnlinePlaylistEntity> getCollections() {
        return mOnlinePlaylistHelper.getCollections();
    }

    public LiveData<List<OnlinePlaylistEntity>> getCollections_rx() {
        return mOnlinePlaylistHelper.getCollections_rx();
    }

    public OnlinePlaylistEntity getPlaylist(int playlistType) {
        return mOnlinePlaylistHelper.getPlaylist(playlistType);
    }

    public LiveData<OnlinePlaylistEntity> getPlaylist_rx(int playlistType) {
        return mOnlinePlaylistHelper.getPlaylist_rx(playlistType);
    }

    /**
     * This overload is keyed by a String playlist id and returns an RxJava Observable, while the
     * int overload above is keyed by playlist type and returns LiveData.
     */
    public Observable<OnlinePlaylistEntity> getPlaylist_rx(String playlistId) {
        return mOnlinePlaylistHelper.getPlaylist_rx(playlistId);
    }

    public OnlinePlaylistEntity getPlaylist(String playlistId) {
        return mOnlinePlaylistHelper.getPlaylist(playlistId);
    }

    public int delete(String playlistId) {
        return mOnlinePlaylistHelper.delete(playlistId);
    }

    public void deleteAllCollections() {
        mOnlinePlaylistHelper.deleteAllCollections();
    }

    public void deleteAllUserCreated() {
        mOnlinePlaylistHelper.deleteAllUserCreated();
    }

    public void updatePlaylistId(String oldId, String newId) {
        mOnlinePlaylistHelper.updatePlaylistId(oldId, newId);
    }

    //+-------------------------LOCAL-music------------------------------------------

    public Single<Long> insertLocalMusic(String playlistId, final List<LocalMusicVO> localMusicVOList) {
        // The Single emits -1 when every song was already in the playlist.
        return Single.fromCallable(() -> insertLocalMusic_sync(playlistId, localMusicVOList)).subscribeOn(Schedulers.io());
    }

    // 插入本地歌曲并更新PlaylistEntity
    //playlistId为要插入的歌单id，会覆盖music本身携带的playlistId
    public long insertLocalMusic_sync(String playlistId, final List<LocalMusicVO> localMusicVOList) {
        // rowId starts at -1 and keeps the maximum returned id, so the result is the largest new
        // row id, or -1 only when every insert returned -1. The loop runs from the last index to
        // the first, so the list's first song is inserted last; each successful insert overwrites
        // the cover. Example: [A, B, C] with B already present inserts C (id 10), skips B (-1),
        // inserts A (id 11), returns 11 and leaves A's cover on the playlist. The passed objects
        // are mutated: each gets playlistId.
        long rowId = -1;
        for (int i = localMusicVOList.size() - 1; i >= 0; i--) {
            LocalMusicVO localMusicVO = localMusicVOList.get(i);
            localMusicVO.setPlaylistId(playlistId);
            rowId = Math.max(rowId, insertLocalMusic_sync(localMusicVO));
        }
        return rowId;
    }

    //插入一条数据
    public long insertLocalMusic_sync(final LocalMusicVO localMusicVO) {
        // The copy's playlistId is set from the source explicitly, so the row lands in the
        // playlist chosen by the caller.
        LocalMusicVO newMusic = LocalMusicVO.parseLocalMusic(localMusicVO);
        newMusic.setPlaylistId(localMusicVO.getPlaylistId());
        long rowId = mDatabase.localMusicDao().insert(newMusic);
        // songCount is incremented rather than recounted, so it stays in step with the rows only
        // while inserts pass through here; the delete paths below recount from the table instead.
        if (rowId != -1) {//-1为插入失败
            LocalPlaylistEntity playlist = mDatabase.localPlaylistDao().getPlaylist(newMusic.getPlaylistId());
            playlist.setSongCount(playlist.getSongCount() + 1);
            playlist.setCoverUrl(newMusic.getCoverUrl());
            mDatabase.localPlaylistDao().update(playlist);
            // Posted after the playlist row is updated, so subscribers reacting to the event read
            // the new count and cover.
            EventBus.getDefault().post(new MessageEvent("music_list_changed"));
        }
        return rowId;
    }

    /**
     * Reverses the caller's list in place, then writes every row back with insertAll, so the
     * originally first song is written last. After the reverse the last element is that originally
     * first song, whose cover becomes the playlist cover. An empty list makes list.get(-1) throw,
     * so the Completable ends with an error. Nothing runs until the caller subscribes.
     */
    public Completable updateLocalMusicOrder(List<LocalMusicVO> list) {
        return Completable.fromAction(() -> {
            Collections.reverse(list);
            mDatabase.localMusicDao().insertAll(list);
            LocalMusicVO musicVO = list.get(list.size() - 1);
            LocalPlaylistEntity playlistEntity = mDatabase.localPlaylistDao().getPlaylist(musicVO.getPlaylistId());
            playlistEntity.setCoverUrl(musicVO.getCoverUrl());
            mDatabase.localPlaylistDao().update(playlistEntity);
            EventBus.getDefault().post(new MessageEvent("music_list_changed"));
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Same in-place reverse as updateLocalMusicOrder, applied to downloaded entries in the
     * separate DownloadDatabase taken from the app instance; no playlist row or event is touched.
     */
    public Completable updateDownloadedMusicOrder(List<DownloadedEntity> list) {
        return Completable.fromAction(() -> {
            Collections.reverse(list);
            DownloadDatabase.getInstance(BasicApp.getInstance()).downloadedDao().insertAll(list);
        }).subscribeOn(Schedulers.io());
    }

    //从包含musicId的所有歌单中删除该音乐
    public void deleteLocalMusic(String musicId) {
        // Finds every playlist id holding this song and removes it from each one, so each affected
        // playlist gets its own recount, cover update and event.
        Completable.fromAction(() -> {
            List<String> playlistIdList = mDatabase.localMusicDao().getPlaylistId(musicId);
            for (String playlistId : playlistIdList) {
                deleteLocalMusic_sync(playlistId, musicId);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }

    //从playlistId歌单中删除musicId
    public void deleteLocalMusic(String playlistId, String musicId) {
        // Fire-and-forget: the Completable is subscribed at once on io with
        // MyDisposableCompletableObserver, so callers get no completion signal.
        Completable.fromAction(() -> deleteLocalMusic_sync(playlistId, musicId)).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }

    //从playlistId歌单中删除musicIdList中的音乐
    public void deleteLocalMusicList(String playlistId, List<String> musicIdList) {
        // Deletes every id first and recomputes the playlist once afterwards, posting a single
        // event for the whole batch rather than one per song as deleteLocalMusic_sync would.
        Completable.fromAction(() -> {
            for (String musicId : musicIdList) {
                mDatabase.localMusicDao().delete(musicId, playlistId);
            }
            //update corresponding PlaylistEntity
            LocalPlaylistEntity playlist = mDatabase.localPlaylistDao().getPlaylist(playlistId);
            List<LocalMusicVO> localMusicVOList = mDatabase.localMusicDao().getMusics(playlistId);
            // Count and cover come from the rows left, not from arithmetic on the old count; with
            // none left the cover becomes the string "null" and the count 0. Example: 5 songs, 2
            // deleted, getMusics returns 3, so the count is 3 and the cover is the first returned
            // row's.
            if (localMusicVOList == null || localMusicVOList.size() == 0) {
                playlist.setCoverUrl("null");
                playlist.setSongCount(0);
            } else {
                playlist.setCoverUrl(localMusicVOList.get(0).getCoverUrl());
                playlist.setSongCount(localMusicVOList.size());
            }
            mDatabase.localPlaylistDao().update(playlist);
            EventBus.getDefault().post(new MessageEvent("music_list_changed"));
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }

    //从playlistId歌单中删除musicId
    private void deleteLocalMusic_sync(String playlistId, String musicId) {
        // Shared by both single-song local delete paths; because it recounts after deleting,
        // removing a song that was not in the playlist still leaves count and cover matching the
        // table.
        mDatabase.localMusicDao().delete(musicId, playlistId);
        //update corresponding PlaylistEntity
        LocalPlaylistEntity playlist = mDatabase.localPlaylistDao().getPlaylist(playlistId);
        List<LocalMusicVO> musicList = mDatabase.localMusicDao().getMusics(playlistId);
        if (musicList == null || musicList.size() == 0) {
            playlist.setCoverUrl("null");
            playlist.setSongCount(0);
        } else {
            playlist.setCoverUrl(musicList.get(0).getCoverUrl());
            playlist.setSongCount(musicList.size());
        }
        mDatabase.localPlaylistDao().update(playlist);
        EventBus.getDefault().post(new MessageEvent("music_list_changed"));
    }

    //+-------------------------search-history-------------------------------------

    public void insertSearchHistory(final SearchHistoryEntity searchHistory) {
        // Both statements run in one background action, so the delete finishes before the insert;
        // MyDisposableCompletableObserver receives the outcome.
        Completable.fromAction(() -> {
            //先删除旧数据，再插入新的，这样新记录就能排在最前面
            mDatabase.searchHistoryDao().delete(searchHistory.getKeyword());
            mDatabase.searchHistoryDao().insert(searchHistory);
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * Removes every stored keyword in the background with no result returned to the caller.
     */
    public void clearSearchHistory() {
        Completable.fromAction(() -> mDatabase.searchHistoryDao().deleteAll()).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }

    //+-------------------------Online-music-------------------------------------

    public Single<Long> insertOnlineMusic(String playlistId, final List<OnlineMusicVO> list) {
        // Wraps the synchronous batch insert so the DAO work runs on io; it emits the largest new
        // row id, or -1 when nothing was inserted.
        return Single.fromCallable(() -> insertOnlineMusic_sync(playlistId, list)).subscribeOn(Schedulers.io());
    }

    /**
     * Same reverse-order loop and max rule as the local batch insert: the first list item is
     * inserted last, so its cover ends on the playlist when its insert succeeds. Unlike the local
     * version the passed objects are left untouched, because the playlist id is set on a parsed
     * copy.
     */
    public long insertOnlineMusic_sync(String playlistId, final List<OnlineMusicVO> list) {
        long rowId = -1;
        for (int i = list.size() - 1; i >= 0; i--) {
            rowId = Math.max(rowId, insertOnlineMusic_sync(playlistId, list.get(i)));
        }
        return rowId;
    }

    //插入一条数据
    public long insertOnlineMusic_sync(String playlistId, IOnlineMusic music) {
        // Accepts any IOnlineMusic and converts it to the stored VO; the playlistId argument
        // overrides whatever id the source carried.
        OnlineMusicVO vo = OnlineMusicVO.parseOnlineMusic(music);
        vo.setPlaylistId(playlistId);
        long rowId = mDatabase.onlineMusicDao().insert(vo);
        if (rowId != -1) {//返回-1表示插入失败
            //insert成功，更新对应PlaylistEntity里的信息
            OnlinePlaylistEntity playlist = mOnlinePlaylistHelper.getPlaylist(playlistId);
            playlist.setCoverUrl(vo.getCoverUrl());
            playlist.setSongCount(playlist.getSongCount() + 1);
            mOnlinePlaylistHelper.update(playlist);

            EventBus.getDefault().post(new MessageEvent("music_list_changed"));

            // User-created playlists are mirrored to the server under their own local id.
            if (playlist.getType() == Constants.Playlist.USER_CREATED) {//需要update到后台
                addSongFromPlaylist(music.getVideoId(), playlistId);
            }

            // The favorite playlist is mirrored under an id read from preferences instead: the
            // guest key when no login user id is set, the login key otherwise, with "-1" when the
            // key is absent.
            if (playlist.getType() == Constants.Playlist.FAVORITE) {
                if (BasicApp.sLoginUserId.isEmpty()) {
                    addSongFromPlaylist(music.getVideoId(), PrefsUtils.getString("key_favorite_playlist_id", "-1"));
                } else {
                    addSongFromPlaylist(music.getVideoId(), PrefsUtils.getString("key_login_favorite_playlist_id", "-1"));
                }
            }
        }
        return rowId;
    }

    /**
     * Fire-and-forget wrapper around deleteOnlineMusic_sync, which also mirrors the removal to the
     * server for user-created and favorite playlists.
     */
    public void deleteOnlineMusic(String playlistId, String videoId) {
        Completable.fromAction(() -> deleteOnlineMusic_sync(playlistId, videoId)).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }

    //从playlistId歌单中删除musicIdList中的音乐
    public void deleteOnlineMusicList(String playlistId, List<String> musicIdList) {
        Completable.fromAction(() -> {
            // Read once before the loop because its type decides server mirroring for every song;
            // a second read after the loop supplies the row whose count and cover are recomputed.
            OnlinePlaylistEntity onlinePlaylist = getPlaylist(playlistId);
            for (String musicId : musicIdList) {
                mDatabase.onlineMusicDao().delete(playlistId, musicId);
                if (onlinePlaylist.getType() == Constants.Playlist.USER_CREATED) {
                    // One server call per song, and each call bumps the playlist version, so
                    // deleting 3 songs from a user-created playlist adds 3 to it.
                    removeSongFromPlaylist(musicId, playlistId);
                }
                if (onlinePlaylist.getType() == Constants.Playlist.FAVORITE) {
                    if (BasicApp.sLoginUserId.isEmpty()) {
                        removeSongFromPlaylist(musicId, PrefsUtils.getString("key_favorite_playlist_id", "-1"));
                    } else {
                        removeSongFromPlaylist(musicId, PrefsUtils.getString("key_login_favorite_playlist_id", "-1"));
                    }
                }
            }
            //update corresponding PlaylistEntity
            OnlinePlaylistEntity playlist = getPlaylist(playlistId);
            List<OnlineMusicVO> onlineMusicVOList = mDatabase.onlineMusicDao().getMusics(playlistId);
            if (onlineMusicVOList == null || onlineMusicVOList.size() == 0) {
                playlist.setCoverUrl("null");
                playlist.setSongCount(0);
            } else {
                playlist.setCoverUrl(onlineMusicVOList.get(0).getCoverUrl());
                playlist.setSongCount(onlineMusicVOList.size());
            }
            mDatabase.onlinePlaylistDao().update(playlist);
            EventBus.getDefault().post(new MessageEvent("music_list_changed"));
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * Removes the local row first, then mirrors to the server by playlist type with the same id
     * rules as insertOnlineMusic_sync, then recomputes count and cover from the remaining rows.
     * deleteOnlineMusic, deletePlayHistory, setFavorite and removeFavorite all end up here.
     */
    private void deleteOnlineMusic_sync(String playlistId, String videoId) {
        mDatabase.onlineMusicDao().delete(playlistId, videoId);//从数据库MusicEntity表中删除
        OnlinePlaylistEntity playlist = mOnlinePlaylistHelper.getPlaylist(playlistId);
        if (playlist.getType() == Constants.Playlist.USER_CREATED) {
            removeSongFromPlaylist(videoId, playlistId);
        }
        if (playlist.getType() == Constants.Playlist.FAVORITE) {
            if (BasicApp.sLoginUserId.isEmpty()) {
                removeSongFromPlaylist(videoId, PrefsUtils.getString("key_favorite_playlist_id", "-1"));
            } else {
                removeSongFromPlaylist(videoId, PrefsUtils.getString("key_login_favorite_playlist_id", "-1"));
            }
        }
        //update corresponding PlaylistEntity
        OnlinePlaylistEntity likePlaylist = getPlaylist(playlistId);
        List<OnlineMusicVO> musicList = mDatabase.onlineMusicDao().getMusics(playlistId);
        if (musicList == null || musicList.size() == 0) {
            likePlaylist.setCoverUrl("null");
            likePlaylist.setSongCount(0);
        } else {
            likePlaylist.setCoverUrl(musicList.get(0).getCoverUrl());
            likePlaylist.setSongCount(musicList.size());
        }
        mDatabase.onlinePlaylistDao().update(likePlaylist);//更新对应的PlaylistEntity
        EventBus.getDefault().post(new MessageEvent("music_list_changed"));
    }

    /**
     * Reverses the caller's list in place and writes all rows back; after the reverse the last
     * element is the originally first song, whose cover goes on its playlist. That playlist is
     * found from the song's own playlistId, so the list is treated as one playlist's songs. The
     * playlist version is bumped once, with no per-song server call.
     */
    public Completable updateOnlineMusicOrder(List<OnlineMusicVO> list) {
        return Completable.fromAction(() -> {
            Collections.reverse(list);
            mDatabase.onlineMusicDao().insertAll(list);
            OnlineMusicVO music = list.get(list.size() - 1);
            OnlinePlaylistEntity onlinePlaylist = mOnlinePlaylistHelper.getPlaylist(music.getPlaylistId());
            onlinePlaylist.setCoverUrl(music.getCoverUrl());
            mOnlinePlaylistHelper.update(onlinePlaylist);
            EventBus.getDefault().post(new MessageEvent("music_list_changed"));
            BasicApp.getInstance().playlistVersionPlusOne();
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Reorders local playlists by rewriting the whole table: playlists are reversed, each one's
     * songs are read before deleteAll, the playlists are reinserted, then the gathered songs are
     * written back reversed. Example: [P1, P2] becomes [P2, P1]; songs gather as P2's [a, b] then
     * P1's [c, d], and are written as [d, c, b, a].
     */
    public Completable updateLocalPlaylistOrder(List<LocalPlaylistEntity> list) {
        return Completable.fromAction(() -> {
            Collections.reverse(list);
            List<LocalMusicVO> musicList = new ArrayList<>();
            for (LocalPlaylistEntity playlist : list) {
                musicList.addAll(getLocalMusicDao().getMusics(playlist.getPlaylistId()));
            }
            getLocalPlaylistDao().deleteAll();
            getLocalPlaylistDao().insertAll(list);
            Collections.reverse(musicList);
            getLocalMusicDao().insertAll(musicList);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Same rewrite pattern for online playlists, except that only user-created rows are cleared
     * before insertAll, so rows of other types are left in place. Bumps the playlist version once.
     */
    public Completable updateOnlinePlaylistOrder(List<OnlinePlaylistEntity> list) {
        return Completable.fromAction(() -> {
            Collections.reverse(list);
            List<OnlineMusicVO> musicList = new ArrayList<>();
            for (OnlinePlaylistEntity playlist : list) {
                musicList.addAll(mDatabase.onlineMusicDao().getMusics(playlist.getPlaylistId()));
            }
            mOnlinePlaylistHelper.deleteAllUserCreated();
            mOnlinePlaylistHelper.insertAll(list);
            Collections.reverse(musicList);
            getOnlineMusicDao().insertAll(musicList);
            BasicApp.getInstance().playlistVersionPlusOne();
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Collections only reorder playlist rows; unlike updateOnlinePlaylistOrder their songs are
     * neither read nor rewritten.
     */
    public Completable updateCollectionPlaylistOrder(List<OnlinePlaylistEntity> list) {
        return Completable.fromAction(() -> {
            Collections.reverse(list);
            mOnlinePlaylistHelper.deleteAllCollections();
            mOnlinePlaylistHelper.insertAll(list);
            BasicApp.getInstance().playlistVersionPlusOne();
        }).subscribeOn(Schedulers.io());
    }

    //+-------------------------最近播放-------------------------------------

    //添加到最近播放，添加成功后更新对应PlaylistEntity
    public void insertPlayHistory(IOnlineMusic music) {
        // The history playlist is looked up by its type constant, and the played song is stored
        // under that playlist's id whatever id it carried.
        Completable.fromAction(() -> {
            OnlinePlaylistEntity recentlyPlayPlaylist = mOnlinePlaylistHelper.getPlaylist(Constants.Playlist.HISTORY);
            OnlineMusicVO vo = OnlineMusicVO.parseOnlineMusic(music);
            vo.setPlaylistId(recentlyPlayPlaylist.getPlaylistId());//覆盖music本身携带的playlistId

            //先删再插，这样音乐就会排到列表第一位
            if (mDatabase.onlineMusicDao().delete(recentlyPlayPlaylist.getPlaylistId(), vo.getVideoId()) == 0) {//删除失败，说明之前不在，那么songCount需要加1
                // Example: count 4 and the song already present, delete returns 1 and the count
                // stays 4; a new song makes delete return 0 and the count 5.
                recentlyPlayPlaylist.setSongCount(recentlyPlayPlaylist.getSongCount() + 1);
            }
            mDatabase.onlineMusicDao().insert(vo);

            // The cover always follows the most recently played song.
            recentlyPlayPlaylist.setCoverUrl(vo.getCoverUrl());
            mOnlinePlaylistHelper.update(recentlyPlayPlaylist);
            EventBus.getDefault().post(new MessageEvent("music_list_changed"));
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }

    //从最近播放 delete single song
    public void deletePlayHistory(String videoId) {
        // Delegates to deleteOnlineMusic_sync, so count and cover are recomputed from the
        // remaining history rows.
        Completable.fromAction(() -> {
            OnlinePlaylistEntity recentlyPlayPlaylist = mOnlinePlaylistHelper.getPlaylist(Constants.Playlist.HISTORY);
            deleteOnlineMusic_sync(recentlyPlayPlaylist.getPlaylistId(), videoId);
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }

    //从最近播放 clear all
    public void clearPlayHistory() {
        // Deletes all history rows in one call by passing the fetched entities, then sets count 0
        // and cover "null" without recounting; no server call is made.
        Completable.fromAction(() -> {
            OnlinePlaylistEntity recentlyPlayPlaylist = mOnlinePlaylistHelper.getPlaylist(Constants.Playlist.HISTORY);
            List<OnlineMusicVO> musicList = mDatabase.onlineMusicDao().getMusics(recentlyPlayPlaylist.getPlaylistId());
            if (musicList != null) {
                mDatabase.onlineMusicDao().delete(musicList);
            }
            //clear后，需要update对应的PlaylistEntity
            recentlyPlayPlaylist.setCoverUrl("null");
            recentlyPlayPlaylist.setSongCount(0);
            mOnlinePlaylistHelper.update(recentlyPlayPlaylist);
            EventBus.getDefault().post(new MessageEvent("music_list_changed"));
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }

    //+-------------------------喜欢的音乐-------------------------------------

    private boolean isFavorite_sync(String videoId) {
        // Loads every video id in the favorite playlist and checks membership with List.contains,
        // so the cost grows with that playlist's size; a null id list counts as not favorite.
        OnlinePlaylistEntity favoritePlaylist = mOnlinePlaylistHelper.getPlaylist(Constants.Playlist.FAVORITE);
        List<String> idList = mDatabase.onlineMusicDao().getVideoId(favoritePlaylist.getPlaylistId());
        if (idList == null) {
            return false;
        }
        return idList.contains(videoId);
    }

    public Single<Boolean> isFavorite(final String videoId) {
        return Single.fromCallable(() -> isFavorite_sync(videoId)).subscribeOn(Schedulers.io());
    }

    public Single<Boolean> setFavorite(final IOnlineMusic music) {
        return Single.fromCallable(() -> setFavorite_sync(music)).subscribeOn(Schedulers.io());
    }

    /**
     * Toggle that emits the new state: false after removing an existing favorite, true after
     * adding. Both branches go through the shared sync helpers, so count, cover, event and server
     * mirroring follow the same rules as any other insert or delete.
     */
    private Boolean setFavorite_sync(IOnlineMusic music) {
        OnlinePlaylistEntity favoritePlaylist = mOnlinePlaylistHelper.getPlaylist(Constants.Playlist.FAVORITE);
        if (isFavorite_sync(music.getVideoId())) {  // 已经喜欢了，then取消喜欢
            deleteOnlineMusic_sync(favoritePlaylist.getPlaylistId(), music.getVideoId());
            return false;
        } else {
            insertOnlineMusic_sync(favoritePlaylist.getPlaylistId(), music);
            return true;
        }
    }

    //添加收藏，先检查一遍目标音乐是否已经喜欢过，没喜欢过再添加，false表示已经喜欢过
    public Single<Boolean> addFavorite(final IOnlineMusic music) {
        // Unlike setFavorite this never removes; a song already favorited yields false with no
        // write.
        return Single.fromCallable(() -> {
            if (isFavorite_sync(music.getVideoId())) {
                return false;
            }
            OnlinePlaylistEntity favoritePlaylist = mOnlinePlaylistHelper.getPlaylist(Constants.Playlist.FAVORITE);
            insertOnlineMusic_sync(favoritePlaylist.getPlaylistId(), music);
            return true;
        }).subscribeOn(Schedulers.io());
    }

    //向对应歌单添加收藏
    public Completable addFavorite(String playlistId, final List<OnlineMusicVO> musicList) {
        // Walks the list from the end so its first song is inserted last. The membership check
        // always targets the favorite playlist, not playlistId, so songs already favorited are
        // skipped even when the target is another playlist.
        return Completable.fromAction(() -> {
            for (int i = musicList.size() - 1; i >= 0; --i) {
                if (!isFavorite_sync(musicList.get(i).getVideoId())) {//如果该歌曲未喜欢则插入
                    insertOnlineMusic_sync(playlistId, musicList.get(i));
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Fire-and-forget removal from the favorite playlist; a song not in it still triggers the
     * recount and the event.
     */
    public void removeFavorite(final IOnlineMusic music) {
        Completable.fromAction(() -> {
            OnlinePlaylistEntity favoritePlaylist = mOnlinePlaylistHelper.getPlaylist(Constants.Playlist.FAVORITE);
            deleteOnlineMusic_sync(favoritePlaylist.getPlaylistId(), music.getVideoId());
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }

    //+-------------------------net/api-------------------------------------
    public Single<UserInfo> guestRegister(AppVersion remoteVersion) {
        // The first-request flag defaults to true when never stored and is only read here. Device
        // fields come from android.os.Build, while the app version fields come from the
        // remoteVersion argument.
        boolean isFirstReq = PrefsUtils.getBoolean("key_first_req", true);
        SystemInfo systemInfo = new SystemInfo();
        systemInfo.setLang(CommonUtil.getSystemLanguage());
        systemInfo.setId(BasicApp.getInstance().getDeviceId_2());
        systemInfo.setManufacturer(Build.MANUFACTURER);
        systemInfo.setModel(Build.MODEL);
        systemInfo.setSysVer(Build.VERSION.RELEASE);
        systemInfo.setTimeZone(CommonUtil.getDefaultTz());
        systemInfo.setAppVer(remoteVersion.getVersionName());
        systemInfo.setAppVerCode(remoteVersion.getVersionCode() + "");
        systemInfo.setFirstReq(isFirstReq);

        String json = systemInfo.toJson();
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        System.out.println("---- 游客注册json " + json);
        // Fails with a TimeoutException if no response arrives within 10 seconds; map unwraps
        // BaseResponse, and in RxJava 2 a null data value makes map fail with
        // NullPointerException.
        return mApiService.register(body).timeout(10, TimeUnit.SECONDS).map(BaseResponse::getData).subscribeOn(Schedulers.io());
    }

    public Single<AppConfig> getRemoteConfig() {
        Map<String, String> params = new HashMap<>();
        params.put("lang", CommonUtil.getSystemLanguage());
        params.put("timeZone", CommonUtil.getDefaultTz());
        params.put("deviceId", BasicApp.getInstance().getDeviceId_2());
        // A missing data object is replaced with an empty AppConfig, since RxJava 2's map may not
        // return null. When the message starts with the checked prefix, code is set to 1, letting
        // callers tell that case from other empty responses; any other missing data yields an
        // AppConfig with its code left unset.
        return mApiService.getRemoteConfig(params).timeout(10, TimeUnit.SECONDS).<AppConfig>map(appConfigResponse -> {
            AppConfig data = appConfigResponse.getData();
            String msg = appConfigResponse.getMessage();
            if (data == null) {
                data = new AppConfig();
                if (msg != null && msg.startsWith("设备未注册")) {
                    data.setCode(1);
                }
            }
            return data;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Page values are sent as strings. channel_lang is the device locale's language only with the
     * Bb permission; otherwise "*" is sent.
     */
    public Single<YYHotPlaylists> getHotPlaylists(int pageNo, int pageCount) {
        Map<String, String> params = new HashMap<>();
        params.put("page_no", pageNo + "");
        params.put("page_count", pageCount + "");
        params.put("channel_lang", DownloadPermissionUtils.hasBbPermission() ? BasicApp.getInstance().mLocale.getLanguage() : "*");
        return mApiService.getHotPlaylists(params).timeout(10, TimeUnit.SECONDS).map(BaseResponse::getData).subscribeOn(Schedulers.io());
    }

    /**
     * Returns the raw Album without unwrapping and with no timeout, unlike getHotPlaylists.
     */
    public Single<Album> getAlbumVideos(String songListId, int pageNo, int pageCount) {
        Map<String, String> params = new HashMap<>();
        params.put("song_list_id", songListId);
        params.put("page_no", pageNo + "");
        params.put("page_count", pageCount + "");
        return mApiService.getAlbumVideos(params).subscribeOn(Schedulers.io());
    }

    /**
     * Same endpoint as getAlbumVideos, with random set instead of the paging fields.
     */
    public Single<Album> getAlbumVideosRandom(String songListId) {
        Map<String, String> params = new HashMap<>();
        params.put("song_list_id", songListId);
        params.put("random", "true");
        return mApiService.getAlbumVideos(params).subscribeOn(Schedulers.io());
    }

    public Single<OtherPlaylist.OtherPlaylistData> getOtherPlaylist() {
        Map<String, String> params = new HashMap<>();
        params.put("channel_lang", BasicApp.getInstance().mLocale.getLanguage());
        return mApiService.getOtherPlaylist(params).map(OtherPlaylist::getData).subscribeOn(Schedulers.io());
    }

    /**
     * Page size and page number are fixed at "20" and "-1" rather than passed in.
     */
    public Single<RankPlaylist.Data> getRankPlaylist() {
        Map<String, String> params = new HashMap<>();
        params.put("channel_lang", BasicApp.getInstance().mLocale.getLanguage());
        params.put("page_count", "20");
        params.put("page_no", "-1");
        return mApiService.getRankPlaylist(params).map(RankPlaylist::getData).subscribeOn(Schedulers.io());
    }

    /**
     * No subscribeOn here, so the request runs on whatever scheduler the caller subscribes on; the
     * user id is the login id when set, otherwise the guest id.
     */
    public Single<BackEndPlaylist.Data> getBackEndPlaylist() {
        Map<String, String> params = new HashMap<>();
        if (BasicApp.sLoginUserId.isEmpty()) {
            params.put("user_id", BasicApp.sGuestUserId);
        } else {
            params.put("user_id", BasicApp.sLoginUserId);
        }
        System.out.println("---- 获取后台歌单ing");
        return mApiService.getBackEndPlaylist(params).map(BackEndPlaylist::getData);
    }

    /**
     * Serializes the data with Gson and uploads it in the background. PlaylistUtils.sCanUpload
     * goes back to true on success and on error alike, while the upload time is stored only on
     * success. setPlaylistVersion runs right after subscribing, before the outcome is known, so
     * the local version equals data.getPlaylistVer() even when the upload fails.
     */
    public void uploadMyPlaylist(BackEndPlaylist.Data data) {
        Gson gson = new Gson();
        String json = gson.toJson(data);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        System.out.println("---- 上传歌单ing");
        mApiService.uploadMyPlaylist(body).subscribeOn(Schedulers.io()).subscribe(new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                System.out.println("---- 上传歌单成功");
                PrefsUtils.putLong("key_latest_upload_playlist_time", System.currentTimeMillis());
                PlaylistUtils.sCanUpload = true;
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                System.out.println("---- 上传歌单失败");
                PlaylistUtils.sCanUpload = true;
            }
        });
        BasicApp.getInstance().setPlaylistVersion(data.getPlaylistVer());
    }

    /**
     * Skipped entirely, version bump included, while PlaylistUtils.sIsRecoveringPlaylist is true.
     * Otherwise the request is fire-and-forget and the playlist version is bumped at once,
     * whatever the server answers.
     */
    public void addSongFromPlaylist(String id, String listId) {
        if (PlaylistUtils.sIsRecoveringPlaylist) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("song_id", id);
        params.put("song_list_id", listId);
        if (BasicApp.sLoginUserId.isEmpty()) {
            params.put("user_id", BasicApp.sGuestUserId);
        } else {
            params.put("user_id", BasicApp.sLoginUserId);
        }
        mApiService.addSongFromPlaylist(params).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
        BasicApp.getInstance().playlistVersionPlusOne();
    }

    /**
     * Same recovery gate, user id rule and immediate version bump as addSongFromPlaylist, calling
     * the removal endpoint instead.
     */
    public void removeSongFromPlaylist(String id, String listId) {
        if (PlaylistUtils.sIsRecoveringPlaylist) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("song_id", id);
        params.put("song_list_id", listId);
        if (BasicApp.sLoginUserId.isEmpty()) {
            params.put("user_id", BasicApp.sGuestUserId);
        } else {
            params.put("user_id", BasicApp.sLoginUserId);
        }
        mApiService.removeSongFromPlaylist(params).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
        BasicApp.getInstance().playlistVersionPlusOne();
    }

    /**
     * Makes no server request; outside recovery it only bumps the playlist version.
     */
    public void createPlaylist() {
        if (PlaylistUtils.sIsRecoveringPlaylist) {
            return;
        }
        BasicApp.getInstance().playlistVersionPlusOne();
    }

    /**
     * Removes the playlist on the server by id; no local row is touched here.
     */
    public void deletePlaylist(String id) {
        if (PlaylistUtils.sIsRecoveringPlaylist) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("song_list_id", id);
        if (BasicApp.sLoginUserId.isEmpty()) {
            params.put("user_id", BasicApp.sGuestUserId);
        } else {
            params.put("user_id", BasicApp.sLoginUserId);
        }
        mApiService.deletePlaylist(params).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
        BasicApp.getInstance().playlistVersionPlusOne();
    }

    /**
     * Same gate and user id rule; only song_list_id and user_id are sent.
     */
    public void addCollectionPlaylist(String id) {
        if (PlaylistUtils.sIsRecoveringPlaylist) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("song_list_id", id);
        if (BasicApp.sLoginUserId.isEmpty()) {
            params.put("user_id", BasicApp.sGuestUserId);
        } else {
            params.put("user_id", BasicApp.sLoginUserId);
        }
        mApiService.addCollectionPlaylist(params).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
        BasicApp.getInstance().playlistVersionPlusOne();
    }

    /**
     * Mirror of addCollectionPlaylist against the removal endpoint, with the same gate and version
     * bump.
     */
    public void removeCollectionPlaylist(String id) {
        if (PlaylistUtils.sIsRecoveringPlaylist) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("song_list_id", id);
        if (BasicApp.sLoginUserId.isEmpty()) {
            params.put("user_id", BasicApp.sGuestUserId);
        } else {
            params.put("user_id", BasicApp.sLoginUserId);
        }
        mApiService.removeCollectionPlaylist(params).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
        BasicApp.getInstance().playlistVersionPlusOne();
    }

    /**
     * ChannelInfo.getInfo is a blocking NewPipe extractor call, so it is wrapped in fromCallable
     * and run on io; any exception it throws becomes the Single's error.
     */
    public Single<ChannelInfo> ytChannelInfo(String channelId) {
        String url = "https://www.youtube.com/channel/" + channelId;
        return Single.fromCallable(() -> ChannelInfo.getInfo(url)).subscribeOn(Schedulers.io());
    }

    /**
     * Builds the channel address from the same id as ytChannelInfo, so the page token from an
     * earlier result is resolved against the same channel.
     */
    public Single<ListExtractor.InfoItemsPage<StreamInfoItem>> ytChannelMoreItems(String channelId, Page page) {
        String url = "https://www.youtube.com/channel/" + channelId;
        return Single.fromCallable(() -> ChannelInfo.getMoreItems(ServiceList.YouTube, url, page)).subscribeOn(Schedulers.io());
    }

    /**
     * Blocking PlaylistInfo.getInfo moved to io the same way as the channel lookup.
     */
    public Single<PlaylistInfo> ytPlaylistInfo(String playlistId) {
        String url = "https://www.youtube.com/playlist?list=" + playlistId;
        return Single.fromCallable(() -> PlaylistInfo.getInfo(url)).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches each playlist in turn; an id whose fetch throws is printed and skipped, so the
     * result can be shorter than the input while keeping input order for the rest. Example: ids
     * [a, b, c] with b failing yields [info(a), info(c)].
     */
    public Single<List<PlaylistInfo>> ytPlaylistInfos(List<String> list) {
        List<PlaylistInfo> list1 = new ArrayList<>();
        return Single.fromCallable(() -> {
            for (String id : list) {
                String url = "https://www.youtube.com/playlist?list=" + id;
                try {
                    PlaylistInfo info = PlaylistInfo.getInfo(url);
                    list1.add(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return list1;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Continues a playlist listing from a Page returned by an earlier call, built from the same
     * playlist id.
     */
    public Single<ListExtractor.InfoItemsPage<org.schabi.newpipe.extractor.stream.StreamInfoItem>> ytPlaylistMoreItems(String playlistId, Page page) {
        String url = "https://www.youtube.com/playlist?list=" + playlistId;
        return Single.fromCallable(() -> PlaylistInfo.getMoreItems(ServiceList.YouTube, url, page)).subscribeOn(Schedulers.io());
    }

    /**
     * flagType picks the sp filter: 0 or any unmatched value leaves it empty, and the three
     * SearchType constants map to the three listed strings. Without the Bb permission the query
     * gets " music" appended unless it already contains "music"; the check is case-sensitive, so
     * "jazz" becomes "jazz music" and "Music mix" becomes "Music mix music". The raw body is
     * returned for the caller to parse.
     */
    public Single<ResponseBody> ytSearch(String word, int flagType) {
        // "" 无过滤
        // "EgIQAQ%3D%3D" 视频
        // "EgIQAw%3D%3D" 播放列表
        // "EgIQAg%3D%3D" 频道
        String sp = "";
        switch (flagType) {
            case 0:
                sp = "";
                break;
            case Constants.SearchType.VIDEO:
                sp = "EgIQAQ%3D%3D";
                break;
            case Constants.SearchType.PLAYLIST:
                sp = "EgIQAw%3D%3D";
                break;
            case Constants.SearchType.CHANNEL:
                sp = "EgIQAg%3D%3D";
                break;
        }
        if (!DownloadPermissionUtils.hasBbPermission() && !word.contains("music")) {
            word = word + " music";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("search_query", word);
        params.put("sp", sp);
        return mApiService.ytSearch("https://www.youtube.com/results", params).subscribeOn(Schedulers.io());
    }

    /**
     * Posts the caller's JSON with apiKey as a query parameter and returns the raw body.
     */
    public Single<ResponseBody> ytSearchMore(String apiKey, String json) {
        String url = "https://www.youtube.com/youtubei/v1/search?key=" + apiKey;
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        return mApiService.ytSearchMore(url, body).subscribeOn(Schedulers.io());
    }

    /**
     * Sends the device id along with the sign-in token; no subscribeOn, so it runs on the caller's
     * scheduler.
     */
    public Single<UserInfo> googleLogin(String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", BasicApp.getInstance().getDeviceId_2());
        params.put("token", token);
        return mApiService.googleLogin(params).map(BaseResponse::getData);
    }

    /**
     * lang is fixed to "en" rather than the device locale, and songCount to "10".
     */
    public Single<List<Album.AlbumData>> audioPlaylist() {
        HashMap<String, String> params = new HashMap<>();
        params.put("lang", "en");
        params.put("songCount", "10");
        return mApiService.audioPlaylist(params).map(MP3Response::getData).subscribeOn(Schedulers.io());
    }

    /**
     * Unwraps twice: BaseResponse to YYHotPlaylists, then to its song list.
     */
    public Single<List<YYPlaylistDetail.InfosBean>> fmPlaylists() {
        HashMap<String, String> params = new HashMap<>();
        params.put("lang", "en");
        params.put("songCount", "10");
        return mApiService.fmPlaylists(params).map(BaseResponse::getData).map(YYHotPlaylists::getSong_lists).subscribeOn(Schedulers.io());
    }

    /**
     * Suggestions come from the NewPipe YouTube suggestion extractor rather than the app's
     * backend; the blocking call runs on io.
     */
    public Single<List<String>> searchSuggest(String query) {
        return Single.fromCallable(
                () -> NewPipe.getService(ServiceList.YouTube.getServiceId())
                        .getSuggestionExtractor()
                        .suggestionList(query))
                .subscribeOn(Schedulers.io());
    }

    /**
     * The key is appended to the path as given, and the raw body is returned.
     */
    public Single<ResponseBody> keyValue(String key) {
        String url = "https://api.backend.example/app/v2/kv/" + key;
        return mApiService.keyValue(url).subscribeOn(Schedulers.io());
    }

    public Single<HotSearchKeyword> getHotSearchKeyword() {
        HashMap<String, String> params = new HashMap<>();
        params.put("channel_lang", BasicApp.getInstance().mLocale.getLanguage());
        return mApiService.getHotSearchKeyword(params).subscribeOn(Schedulers.io());
    }

    /**
     * The video id forms the lyric path; the raw body is returned for the caller to parse.
     */
    public Single<ResponseBody> getLyric(String videoId) {
        String url = "https://static.resources.example/lyrics/" + videoId;
        return mApiService.getLyric(url).subscribeOn(Schedulers.io());
    }

    public Completable feedbackLyric(String lyricId) {
        String url = "https://api.videoservice.example/lyric/feedback/" + lyricId;
        return mApiService.feedbackLyric(url).subscribeOn(Schedulers.io());
    }

    /**
     * Emits the response's data field, which RxJava 2 rejects with an error if it is null.
     */
    public Single<String> postFeedback(FeedbackReq req) {
        RequestBody body = RequestBody.create(req.toJson(), MediaType.parse("application/json"));
        return mApiService.feedback(body).map(BaseResponse::getData).subscribeOn(Schedulers.io());
    }

    /**
     * Sends nothing unless a remote config exists with events enabled. "download" and "play" each
     * also need their own flag; other names need only the main flag. Example: event_enable true
     * and event_download false drops "download" but sends "play" when event_play is true. Any
     * exception while reading the config drops the event silently.
     */
    public void postEvent(String eventName, String videoId) {
        try {
            AppConfig appConfig = BasicApp.getInstance().getAppConfig();
            if (appConfig == null || !appConfig.isEvent_enable()) {
                return;
            }
            if (!appConfig.isEvent_download() && "download".equals(eventName)) {
                return;
            }
            if (!appConfig.isEvent_play() && "play".equals(eventName)) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        UserEvent userEvent = new UserEvent();
        userEvent.setDeviceId(BasicApp.getInstance().getDeviceId_2());
        userEvent.setName(eventName);
        UserEvent.Content content = new UserEvent.Content();
        content.setVideoId(videoId);
        userEvent.setContent(content);

        RequestBody body = RequestBody.create(userEvent.toJson(), MediaType.parse("application/json"));
        mApiService.postEvent(body).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * LinkedHashMap keeps insertion order, so details read like {remoteConfigNull=false,
     * remoteConfig_dl=true, remoteConfig_bb=false, localConfig_dl=false, localConfig_bb=false};
     * the two remote keys appear only when a config is loaded. Unlike postEvent this is sent
     * without checking any event flag.
     */
    public void postEventFeedback() {
        UserEvent userEvent = new UserEvent();
        userEvent.setDeviceId(BasicApp.getInstance().getDeviceId_2());
        userEvent.setName("feedback");
        UserEvent.Content content = new UserEvent.Content();
        Map<String, String> map = new LinkedHashMap<>();
        if (BasicApp.getInstance().getAppConfig() == null) {
            map.put("remoteConfigNull", "true");
        } else {
            map.put("remoteConfigNull", "false");
            map.put("remoteConfig_dl", "" + BasicApp.getInstance().getAppConfig().isDownloadable());
            map.put("remoteConfig_bb", "" + BasicApp.getInstance().getAppConfig().isBb_enable());
        }
        map.put("localConfig_dl", "" + PrefsUtils.getBoolean("key_last_config_downloadable", false));
        map.put("localConfig_bb", "" + PrefsUtils.getBoolean("key_last_config_bb_enable", false));
        content.setDetails(map.toString());
        userEvent.setContent(content);

        RequestBody body = RequestBody.create(userEvent.toJson(), MediaType.parse("application/json"));
        mApiService.postEvent(body).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * Hands the raw online playlist DAO, not the helper, to MergePlaylistUtils and runs the merge
     * on io.
     */
    public Completable mergePlaylist() {
        return Completable.fromAction(() -> MergePlaylistUtils.mergePlaylist(mDatabase.onlinePlaylistDao())).subscribeOn(Schedulers.io());
    }

    public Single<YtVideoInfo.Data> ytVideoInfo(String videoId) {
        String url = "https://api.videoservice.example/ytvideo/" + videoId;
        return mApiService.ytVideoInfo(url).map(YtVideoInfo::getData).subscribeOn(Schedulers.io());
    }

    /**
     * Paging values are sent as strings with the locale language; the raw Album is returned.
     */
    public Single<Album> homepageMP3(int pageNo, int pageCount) {
        Map<String, String> params = new HashMap<>();
        params.put("channel_lang", BasicApp.getInstance().mLocale.getLanguage());
        params.put("page_no", "" + pageNo);
        params.put("page_count", "" + pageCount);
        return mApiService
                .homepageMP3(params)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Same parameters as homepageMP3 plus the query text.
     */
    public Single<Album> searchMP3(int pageNo, int pageCount, String query) {
        Map<String, String> params = new HashMap<>();
        params.put("channel_lang", BasicApp.getInstance().mLocale.getLanguage());
        params.put("page_no", "" + pageNo);
        params.put("page_count", "" + pageCount);
        params.put("query", query);
        return mApiService
                .searchMP3(params)
                .subscribeOn(Schedulers.io());
    }

    /**
     * genre is "1" with the Bb permission and "2" otherwise.
     */
    public Single<Singer> artists(int pageNo, int pageCount) {
        Map<String, String> params = new HashMap<>();
        params.put("genre", DownloadPermissionUtils.hasBbPermission() ? "1" : "2");
        params.put("lang", BasicApp.getInstance().mLocale.getLanguage());
        params.put("page_no", "" + pageNo);
        params.put("page_count", "" + pageCount);
        return mApiService
                .artists(params)
                .map(BaseResponse::getData)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Uses the locale language with songCount fixed at "10", returning the raw Album.
     */
    public Single<Album> topicMusic() {
        Map<String, String> params = new HashMap<>();
        params.put("lang", BasicApp.getInstance().mLocale.getLanguage());
        params.put("songCount", "10");
        return mApiService.topicMusic(params).subscribeOn(Schedulers.io());
    }

    /**
     * Looks up the current user: the login id when set, otherwise the guest id, then unwraps
     * BaseResponse.
     */
    public Single<UserInfo> userInfo() {
        String userId = BasicApp.sLoginUserId.isEmpty() ? BasicApp.sGuestUserId : BasicApp.sLoginUserId;
        String url = "https://api.backend.example/app/user/" + userId;
        return mApiService.userInfo(url).map(BaseResponse::getData).subscribeOn(Schedulers.io());
    }
    //+-------------------------net/api-------------------------------------
}
