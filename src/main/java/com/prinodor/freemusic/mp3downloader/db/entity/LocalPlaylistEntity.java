/*
 * A Room row of the local_playlist table that describes a user-made playlist by id, name,
 * description, cover URL and song count. The no-arg constructor gives each new instance a random
 * UUID as its primary key. A row that Room reads back gets its stored id through setPlaylistId,
 * which replaces that UUID. clone produces a shallow copy that can be edited without touching the
 * original.
 */
package com.prinodor.freemusic.mp3downloader.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.UUID;

@Entity(tableName = "local_playlist")
public class LocalPlaylistEntity implements Cloneable {

    @PrimaryKey
    @NonNull
    private String playlistId = "";
    private String name,desc;
    private String coverUrl;
    /**
     * The schema default of 0 matches the Java initializer, so rows that predate this column also
     * read back as zero songs.
     */
    @ColumnInfo(defaultValue = "0")
    private int songCount=0;

    /**
     * Object.clone copies the fields one by one. Sharing the String references is harmless because
     * Strings are immutable. The class implements Cloneable, so the catch branch and the null
     * return are not reached.
     */
    @Override
    public Object clone() {
        LocalPlaylistEntity copy = null;

        try
        {
            copy = (LocalPlaylistEntity)super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return copy;
    }
    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public LocalPlaylistEntity() {
        // A fresh random id is generated per instance, so two new playlists never collide on the
        // primary key unless one is overwritten.
        playlistId = UUID.randomUUID().toString();
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCoverUrl() {
        // An unset or empty cover is reported as the text "null", matching the other entities in
        // this package.
        if (coverUrl==null||coverUrl.isEmpty())
            return "null";
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

}
