/*
 * A Room row of the user table that stores a user's id, display name, profile image URL, device
 * id, three playlist ids and a playlist version number. Room uses the no-arg constructor. One
 * @Ignore constructor creates a local user from a name with a random UUID; the other copies a
 * server UserInfo. Both @Ignore constructors read the device id through BasicApp.getInstance(), so
 * the application instance must exist before either is called.
 */
package com.prinodor.freemusic.mp3downloader.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.models.UserInfo;

import java.util.UUID;

@Entity(tableName = "user")
public class UserEntity {
    @PrimaryKey
    @NonNull
    private String uid="";
    private String name;
    private String profileUrl;
    private String deviceId;
    /**
     * Of these three ids, only the favorite one is filled by a constructor (the UserInfo one); the
     * default and history ids are set only through their setters.
     */
    private String playlistId_default,playlistId_favorite,playlistId_history;
    /**
     * Stays 0 unless copied from UserInfo or set later.
     */
    private int playlistVer;

    /**
     * Used by Room to read rows back.
     */
    public UserEntity() {
    }

    /**
     * Creates a user that exists only on this device: a fresh random uid, no profile URL, no
     * playlist ids and version 0.
     */
    @Ignore
    public UserEntity(String userName) {
        uid= UUID.randomUUID().toString();
        name=userName;
        deviceId= BasicApp.getInstance().getDeviceId_2();
    }


    @Ignore
    public UserEntity(UserInfo userInfo) {
        // Copies the server id, name, icon URL, favorite playlist id and playlist version. The
        // default and history playlist ids are left null.
        this.uid= userInfo.getId();
        this.name=userInfo.getName();
        profileUrl= userInfo.getIconUrl();
        playlistId_favorite= userInfo.getFavoriteMusic();
        playlistVer=userInfo.getPlaylistVer();
        deviceId= BasicApp.getInstance().getDeviceId_2();
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPlaylistId_default() {
        return playlistId_default;
    }

    public void setPlaylistId_default(String playlistId_default) {
        this.playlistId_default = playlistId_default;
    }

    public String getPlaylistId_favorite() {
        return playlistId_favorite;
    }

    public void setPlaylistId_favorite(String playlistId_favorite) {
        this.playlistId_favorite = playlistId_favorite;
    }

    public String getPlaylistId_history() {
        return playlistId_history;
    }

    public void setPlaylistId_history(String playlistId_history) {
        this.playlistId_history = playlistId_history;
    }

    public int getPlaylistVer() {
        return playlistVer;
    }

    public void setPlaylistVer(int playlistVer) {
        this.playlistVer = playlistVer;
    }
}
