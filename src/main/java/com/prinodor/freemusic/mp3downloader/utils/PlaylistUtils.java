/*
 * Keeps local playlists in step with a per-user backend copy. getBackEndPlaylist fetches the
 * backend data, and recoverPlaylist writes favorite songs, created playlists and collected
 * playlists into the local DAOs, then records the backend version. uploadMyPlaylist is throttled
 * by a 30-minute timestamp in prefs and by the sCanUpload flag. It fetches user info and uploads a
 * snapshot built by generateBackEndPlaylist only when the server's playlist version differs from
 * the local one. The public sync entry points call init first, which sets the shared sRepository
 * that the private helpers rely on. updateCollectionPlaylistSongCount separately fills in missing
 * song counts from the network.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.BackEndPlaylist;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.models.UserInfo;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.schabi.newpipe.extractor.playlist.PlaylistInfo;

/**
 * @Description: 云端歌单与本地歌单的同步功能工具类
 */
public class PlaylistUtils {
    /**
     * 是否正在恢复歌单数据
     */
    public static boolean sIsRecoveringPlaylist;

    /**
     * Shared by every helper. It is set by init, or directly in updateCollectionPlaylistSongCount,
     * and the private methods assume it was already assigned.
     */
    private static DataRepository sRepository;
    /**
     * 当前是否可以上传本地歌单
     */
    public static boolean sCanUpload = true;

    /**
     * 每次上传歌单之间的最小间隔时间（ms），这里是30分钟
     */
    private static final long MIN_UPLOAD_INTERVAL = 30 * 60 * 1000;

    /**
     * 初始化共用变量等
     *
     * @return 是否是未登录态
     */
    private static boolean init() {
        // A logged-in id takes priority and the guest id is the fallback. If the fallback is "-1",
        // the method returns true before sRepository is set, and callers then abort.
        String userID = BasicApp.sLoginUserId;
        if (userID.isEmpty()) {
            userID = BasicApp.sGuestUserId;
        }
        if (userID.equals("-1")) {
            return true;
        }
        sRepository = BasicApp.getInstance().getRepository();
        return false;
    }

    /**
     * 更新收藏的歌单数量
     */
    public static void updateCollectionPlaylistSongCount(final List<OnlinePlaylistEntity> entities) {
        if (entities == null) {
            return;
        }
        // The repository is assigned here directly, without init, so counts are updated even when
        // there is no usable user id.
        sRepository = BasicApp.getInstance().getRepository();
        for (final OnlinePlaylistEntity entity : entities) {
            String tmpPlaylistId = entity.getPlaylistId();
            // Everything from the first "+" onward is dropped before the lookup, so "PL1+2" is
            // queried as "PL1". The local entity keeps its full id.
            if (entity.getPlaylistId().contains("+")) {
                tmpPlaylistId = entity.getPlaylistId().substring(0,
                        entity.getPlaylistId().indexOf("+"));
            }
            final String playlistId = tmpPlaylistId;
            // Only entries with a count of zero or less trigger a network request. Entries that
            // already have a count are skipped.
            if (entity.getSongCount() <= 0) {
                // Backend playlists are counted by the size of the song list returned from
                // getAlbumVideos. All other types use the stream count from ytPlaylistInfo.
                if (entity.getType() == Constants.Playlist.REMOTE_BACKEND) {
                    sRepository.getAlbumVideos(playlistId, -1, 0)
                            .observeOn(Schedulers.io())
                            .subscribe(new MyDisposableSingleObserver<Album>() {
                                @Override
                                public void onSuccess(Album playlist) {
                                    // clone returns Object, so the cast is needed. Only the copy
                                    // gets the new count, and the copy is written through the DAO
                                    // on the io scheduler.
                                    OnlinePlaylistEntity tmp =
                                            (OnlinePlaylistEntity) entity.clone();
                                    tmp.setSongCount(playlist.getData().getSongs().size());
                                    sRepository.getOnlinePlaylistDao().update(tmp);
                                }
                            });
                } else {
                    sRepository.ytPlaylistInfo(playlistId)
                            .observeOn(Schedulers.io())
                            .subscribe(new MyDisposableSingleObserver<PlaylistInfo>() {
                                @Override
                                public void onSuccess(PlaylistInfo playlistInfo) {
                                    OnlinePlaylistEntity tmp =
                                            (OnlinePlaylistEntity) entity.clone();
                                    // getStreamCount returns a long, so the value is narrowed to
                                    // the int field.
                                    tmp.setSongCount((int) playlistInfo.getStreamCount());
                                    sRepository.getOnlinePlaylistDao().update(tmp);
                                }
                            });
                }
            }
        }
    }

    /**
     * 获取后台的歌单数据
     */
    public static void getBackEndPlaylist() {
        if (init()) {
            return;
        }
        // The flag is raised before the request and cleared in both onSuccess and onError, so it
        // spans the whole asynchronous recovery.
        sIsRecoveringPlaylist = true;
        // Both subscribeOn and observeOn use io, so the request and the synchronous DAO writes in
        // recoverPlaylist run off the main thread.
        sRepository.getBackEndPlaylist()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new MyDisposableSingleObserver<BackEndPlaylist.Data>() {
                    @Override
                    public void onSuccess(BackEndPlaylist.Data playlistData) {
                        recoverPlaylist(playlistData);
                        sIsRecoveringPlaylist = false;
                        System.out.println("---- 恢复后台歌单成功");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        sIsRecoveringPlaylist = false;
                        System.out.println("---- 恢复后台歌单失败");
                    }
                });
    }

    /**
     * 上传歌单数据
     */
    public static void uploadMyPlaylist() {
        if (init()) {
            return;
        }

        // With no stored time the default is 0, so the first upload passes. If the last upload was
        // 10 minutes ago, 600000 < 1800000 and the call is dropped.
        if (System.currentTimeMillis() - PrefsUtils.getLong(
                "key_latest_upload_playlist_time", 0L) < MIN_UPLOAD_INTERVAL) {
            System.out.println("---- 不久上传过了，此次上传取消");
            return;
        }
        if (!sCanUpload) {
            System.out.println("---- 已有正在上传的任务，此次上传取消");

            return;
        }
        // Cleared before the asynchronous request so that a second call made while this one is
        // pending is rejected by the check above.
        sCanUpload = false;
        sRepository.userInfo()
                .observeOn(Schedulers.io())
                .subscribe(new DisposableSingleObserver<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        // 备份收藏歌单的id
                        if (BasicApp.sLoginUserId.isEmpty()) {
                            // The favorite playlist id is stored under a separate key for guests
                            // and for logged-in users, matching the id choice made in init.
                            PrefsUtils.putString("key_favorite_playlist_id",
                                    userInfo.getFavoriteMusic());
                        } else {
                            PrefsUtils.putString("key_login_favorite_playlist_id",
                                    userInfo.getFavoriteMusic());
                        }
                        int usingVer = userInfo.getPlaylistVer();
                        int version = BasicApp.getInstance().getPlaylistVersion();
                        // The server version is compared with the locally stored one.
                        // generateBackEndPlaylist runs on the io thread here, where its
                        // synchronous DAO reads take place.
                        if (usingVer != version) {
                            System.out.println("---- 前后端歌单版本号不一致(" +
                                    version + "/" + usingVer + ")，上传歌单");
                            sRepository.uploadMyPlaylist(generateBackEndPlaylist(userInfo));
                        } else {
                            System.out.println("---- 前后端歌单版本号一致，无需上传歌单");
                            // When the versions match, the throttle timestamp is refreshed and the
                            // flag is released, so the next check waits another 30 minutes.
                            PrefsUtils.putLong("key_latest_upload_playlist_time",
                                    System.currentTimeMillis());
                            sCanUpload = true;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("用户信息获取失败");
                        sCanUpload = true;
                    }
                });
    }

    /**
     * 生成要上传的歌单数据
     *
     * @param userInfo 用户信息
     * @return 歌单
     */
    private static BackEndPlaylist.Data generateBackEndPlaylist(UserInfo userInfo) {
        BackEndPlaylist.Data data = new BackEndPlaylist.Data();

        // 收藏的歌单，id是用户的专属id，因此要重新获取
        OnlinePlaylistEntity favoritePlaylist =
                sRepository.getOnlinePlaylistDao().getPlaylist(Constants.Playlist.FAVORITE);
        BackEndPlaylist.Favorite favorite = new BackEndPlaylist.Favorite();
        // The songs must be read with the local favorite id before the next line replaces that id
        // in memory with the server's per-user id. Swapping these lines would look up songs under
        // the server id.
        favorite.setSongs(getSongs(favoritePlaylist.getPlaylistId()));
        favoritePlaylist.setPlaylistId(userInfo.getFavoriteMusic());
        favorite.setInfos(BackEndPlaylist.Infos.parseInfos(favoritePlaylist));
        data.setFavorite(favorite);

        // 创建的歌单
        List<OnlinePlaylistEntity> playlists =
                sRepository.getOnlinePlaylistDao().getPlaylists(Constants.Playlist.USER_CREATED);
        List<BackEndPlaylist.Songlist> songlists = new ArrayList<>();
        for (OnlinePlaylistEntity playlist : playlists) {
            BackEndPlaylist.Songlist songlist = new BackEndPlaylist.Songlist();
            songlist.setInfos(BackEndPlaylist.Infos.parseInfos(playlist));
            songlist.setSongs(getSongs(playlist.getPlaylistId()));
            songlists.add(songlist);
        }
        data.setSonglists(songlists);

        // 收藏的歌单
        List<OnlinePlaylistEntity> collections = sRepository.getCollections();
        List<BackEndPlaylist.Collection> favoriteCollections = new ArrayList<>();
        for (OnlinePlaylistEntity entity : collections) {
            // Inserting at index 0 reverses the DAO order: collections [A, B, C] are uploaded as
            // [C, B, A].
            favoriteCollections.add(0,
                    BackEndPlaylist.Collection.parseCollection(
                            CollectionPlaylistIdUtils.removeSuffix(entity)));
        }
        data.setCollections(favoriteCollections);

        data.setUid(userInfo.getId());
        // 版本升一个
        data.setPlaylistVer(userInfo.getPlaylistVer() + 1);
        return data;
    }

    /**
     * 恢复歌单信息
     *
     * @param playlistData 后台的数据
     */
    private static void recoverPlaylist(BackEndPlaylist.Data playlistData) {
        // 收藏的歌单，id是用户的专属id，但是恢复的数据只用恢复歌曲
        OnlinePlaylistEntity favoritePlaylist =
                sRepository.getOnlinePlaylistDao().getPlaylist(Constants.Playlist.FAVORITE);
        // Restored favorite songs go into the local favorite playlist's id, not an id taken from
        // the backend data.
        List<BackEndPlaylist.Song> favoriteSongs = playlistData.getFavorite().getSongs();
        if (favoriteSongs != null) {
            for (BackEndPlaylist.Song song : favoriteSongs) {
                sRepository.insertOnlineMusic_sync(favoritePlaylist.getPlaylistId(),
                        OnlineMusicVO.parseOnlineMusic(song));
            }
        }

        // 创建的歌单
        List<BackEndPlaylist.Songlist> songlists = playlistData.getSonglists();
        if (songlists != null) {
            // 一般来说都要把顺序颠倒过来保证恢复的顺序是一致的
            Collections.reverse(songlists);
            for (BackEndPlaylist.Songlist songlist : songlists) {
                BackEndPlaylist.Infos infos = songlist.getInfos();
                // Each playlist row is inserted before its songs, and the songs are keyed by the
                // same infos id.
                sRepository.getOnlinePlaylistDao().insert(
                        OnlinePlaylistEntity.parseOnlinePlaylistEntity(infos));
                List<BackEndPlaylist.Song> songs = songlist.getSongs();
                if (songs != null) {
                    for (BackEndPlaylist.Song song : songs) {
                        sRepository.insertOnlineMusic_sync(infos.getId(),
                                OnlineMusicVO.parseOnlineMusic(song));
                    }
                }
            }
        }

        // 收藏的歌单
        List<BackEndPlaylist.Collection> collections = playlistData.getCollections();
        if (collections != null) {
            // Collections are inserted in the order they arrive, and each one gets its id suffix
            // back before the insert.
            for (BackEndPlaylist.Collection collection : collections) {
                OnlinePlaylistEntity playlistEntity =
                        OnlinePlaylistEntity.parseOnlinePlaylistEntity(collection);
                // 还原歌单id的后缀
                playlistEntity =
                        CollectionPlaylistIdUtils.addSuffix(playlistEntity);
                sRepository.getOnlinePlaylistDao()
                        .insert(playlistEntity);
            }
        }
        // The recovered flag is kept apart for guests and logged-in users, so each state records
        // its own recovery.
        if (BasicApp.sLoginUserId.isEmpty()) {
            // 标记未登录用户已经恢复了后台的歌单
            PrefsUtils.putBoolean("key_guest_has_recovered_playlist",
                    true);
        } else {
            // 标记登录用户已经恢复了后台的歌单
            PrefsUtils.putBoolean("key_login_user_has_recovered_playlist",
                    true);
        }
        // Saving the backend version makes the next uploadMyPlaylist see equal versions and skip
        // the upload until the local version changes.
        BasicApp.getInstance().setPlaylistVersion(
                playlistData.getPlaylistVer());
    }

    /**
     * 获取歌曲
     *
     * @param playlistId 歌单id
     * @return 歌曲列表
     */
    private static ArrayList<BackEndPlaylist.Song> getSongs(String playlistId) {
        ArrayList<BackEndPlaylist.Song> songs = new ArrayList<>();
        List<OnlineMusicVO> favoriteOnlineMusics = sRepository.getOnlineMusicDao().getMusics(
                playlistId);
        // The list returned by the DAO is reversed in place, so songs are emitted in the opposite
        // order to the query result.
        Collections.reverse(favoriteOnlineMusics);
        for (OnlineMusicVO favoriteOnlineMusic : favoriteOnlineMusics) {
            songs.add(
                    BackEndPlaylist.Song.parseSong(favoriteOnlineMusic));
        }
        return songs;
    }

}
