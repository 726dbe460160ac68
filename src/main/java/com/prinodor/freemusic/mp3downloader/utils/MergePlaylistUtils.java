/*
 * Moves the playlists saved without a login into the account whose id is in BasicApp.sLoginUserId.
 * mergePlaylist walks every guest playlist and picks a target by playlist type. mergeMusics then
 * copies into that target each song whose video id the target does not already hold. The guest
 * rows are only read here, never deleted.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.db.dao.OnlineMusicDao;
import com.prinodor.freemusic.mp3downloader.db.dao.OnlinePlaylistDao;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;

import java.util.Collections;
import java.util.List;

public class MergePlaylistUtils {

    public static void mergePlaylist(OnlinePlaylistDao onlinePlaylistDao) {
        String userId = BasicApp.sLoginUserId;
        List<OnlinePlaylistEntity> list = onlinePlaylistDao.getGuestAllPlaylist();
        for (OnlinePlaylistEntity entity : list) {
            switch (entity.getType()) {
                case Constants.Playlist.FAVORITE:
                    mergeMusics(entity,
                            onlinePlaylistDao.getLoginPlaylist(Constants.Playlist.FAVORITE, userId));
                    break;
                case Constants.Playlist.HISTORY:
                    mergeMusics(entity,
                            onlinePlaylistDao.getLoginPlaylist(Constants.Playlist.HISTORY, userId));
                    break;
                // User-created playlists are matched by name and the first match wins. When none
                // exists, a new playlist with that name is inserted and the songs are copied into
                // it.
                case Constants.Playlist.USER_CREATED:
                    List<OnlinePlaylistEntity> existEntities = onlinePlaylistDao.getLoginPlaylistByName(entity.getName(), userId);
                    if (existEntities.size() > 0) {
                        mergeMusics(entity, existEntities.get(0));
                    } else {
                        OnlinePlaylistEntity playlistEntity = new OnlinePlaylistEntity(Constants.Playlist.USER_CREATED);
                        playlistEntity.setName(entity.getName());
                        onlinePlaylistDao.insert(playlistEntity);
                        mergeMusics(entity, playlistEntity);
                    }
                    break;
                // Remote playlists are not merged song by song. The guest row itself gets the user
                // id and is inserted with a suffix, unless the user already has a playlist with
                // that id.
                case Constants.Playlist.REMOTE_YOUTUBE:
                case Constants.Playlist.REMOTE_BACKEND:
                    if (onlinePlaylistDao.getLoginPlaylist(entity.getPlaylistId(), userId) == null) {
                        entity.setUserId(userId);
                        onlinePlaylistDao.insert(CollectionPlaylistIdUtils.addSuffix(entity));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Source songs are reversed, then each one missing from the target is inserted. The target
     * list is read once before the loop, so two source songs with the same video id are both
     * inserted. E.g. source [x, y, z] and target [y] inserts z, then x.
     */
    private static void mergeMusics(OnlinePlaylistEntity srcPlaylist, OnlinePlaylistEntity destPlaylist) {
        DataRepository dataRepository = BasicApp.getInstance().getRepository();
        OnlineMusicDao onlineMusicDao = dataRepository.getOnlineMusicDao();

        List<OnlineMusicVO> oldMusics = onlineMusicDao.getMusics(srcPlaylist.getPlaylistId());

        Collections.reverse(oldMusics);

        List<OnlineMusicVO> newMusics = onlineMusicDao.getMusics(destPlaylist.getPlaylistId());

        for (OnlineMusicVO oldMusic : oldMusics) {
            boolean newMusicContainsThis = false;
            for (OnlineMusicVO newMusic : newMusics) {
                if (newMusic.getVideoId().equals(oldMusic.getVideoId())) {
                    newMusicContainsThis = true;
                    break;
                }
            }
            if (!newMusicContainsThis) {
                dataRepository.insertOnlineMusic_sync(destPlaylist.getPlaylistId(), oldMusic);
            }
        }
    }
}
