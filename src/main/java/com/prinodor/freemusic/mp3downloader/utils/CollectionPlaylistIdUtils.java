/*
 * Converts online playlist entities between a bare playlist ID and one suffixed with "+" plus the
 * logged-in user ID, working on a clone and never calling setters on the source.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;

public class CollectionPlaylistIdUtils {
    public static OnlinePlaylistEntity addSuffix(OnlinePlaylistEntity source) {
        OnlinePlaylistEntity entity = (OnlinePlaylistEntity) source.clone();
        // Applies only with a non-empty sLoginUserId and type REMOTE_BACKEND or REMOTE_YOUTUBE;
        // e.g. abc with user u1 becomes abc+u1, while an ID already containing + is kept.
        if (!BasicApp.sLoginUserId.isEmpty()) {
            if (source.getType() == Constants.Playlist.REMOTE_BACKEND
                    || source.getType() == Constants.Playlist.REMOTE_YOUTUBE) {
                if (!source.getPlaylistId().contains("+")) {
                    entity.setPlaylistId(source.getPlaylistId() + "+" + BasicApp.sLoginUserId);
                }
            }
        }
        return entity;
    }

    public static OnlinePlaylistEntity removeSuffix(OnlinePlaylistEntity source) {
        OnlinePlaylistEntity entity = (OnlinePlaylistEntity) source.clone();
        if (!BasicApp.sLoginUserId.isEmpty()) {
            if (source.getType() == Constants.Playlist.REMOTE_BACKEND
                    || source.getType() == Constants.Playlist.REMOTE_YOUTUBE) {
                String playlistId = source.getPlaylistId();
                // Cuts at the first +, so abc+u1 gives abc; an ID without + passes through as is.
                if (source.getPlaylistId().contains("+")) {
                    int index = playlistId.indexOf("+");
                    playlistId = playlistId.substring(0, index);
                }
                entity.setPlaylistId(playlistId);
            }
        }
        return entity;
    }
}
