/*
 * A Room row of the player_playlist table that holds one track of the player queue, keyed on the
 * pair videoId and filePath. One factory fills it from a LocalMusicVO, setting filePath and
 * leaving videoId as "". The other fills it from an OnlineMusicVO, setting videoId and leaving
 * filePath as "". Because the unused key part stays empty, local and online tracks share one table
 * without null key columns. Both factories print any exception and return null.
 */
package com.prinodor.freemusic.mp3downloader.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;

@Entity(tableName = "player_playlist", primaryKeys = {"videoId", "filePath"})
public class PlayerPlaylistEntity {
    // Both key parts default to "" because Room primary key columns here are @NonNull. The
    // factories rely on this default for the key part they do not set.
    @NonNull
    private String videoId="";

    private String title;
    private String author;
    private String coverUrl;
    @NonNull
    private String filePath="";
    private boolean isFavorite=false;
    private boolean isPlaying=false;
    private boolean isDownload=false;
    // Tells which key part carries the track's identity: videoId when true, filePath when false.
    private boolean isOnlineMusic;
    private long albumId;

    // isFavorite is not copied from the local VO and stays false. If the VO returns a null path,
    // it overwrites the "" default.
    public static PlayerPlaylistEntity parsePlayerPlaylistEntity(LocalMusicVO localMusicVO) {
        try {
            PlayerPlaylistEntity entity=new PlayerPlaylistEntity();
            entity.setFilePath(localMusicVO.getFilePath());
            entity.setTitle(localMusicVO.getTitle());
            entity.setAuthor(localMusicVO.getAuthor());
            entity.setCoverUrl(localMusicVO.getCoverUrl());

            entity.setPlaying(localMusicVO.isPlaying());
            entity.setAlbumId(localMusicVO.getAlbumId());
            entity.setDownload(localMusicVO.isDownload());
            entity.setOnlineMusic(false);
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // isDownload and albumId keep their defaults, false and 0, for online tracks.
    public static PlayerPlaylistEntity parsePlayerPlaylistEntity(OnlineMusicVO onlineMusic) {
        try {
            PlayerPlaylistEntity entity=new PlayerPlaylistEntity();
            entity.setVideoId(onlineMusic.getVideoId());
            entity.setTitle(onlineMusic.getTitle());
            entity.setAuthor(onlineMusic.getAuthor());
            entity.setCoverUrl(onlineMusic.getCoverUrl());
            entity.setFavorite(onlineMusic.isFavorite());
            entity.setPlaying(onlineMusic.isPlaying());
            entity.setOnlineMusic(true);
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isOnlineMusic() {
        return isOnlineMusic;
    }

    public void setOnlineMusic(boolean onlineMusic) {
        isOnlineMusic = onlineMusic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCoverUrl() {
        // An unset or empty cover is reported as the text "null" instead of a Java null.
        if (coverUrl==null||coverUrl.isEmpty())
            return "null";
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }
}
