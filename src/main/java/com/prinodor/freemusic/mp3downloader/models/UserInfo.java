package com.prinodor.freemusic.mp3downloader.models;

/**
 * Gson model of a backend user (guest or logged in): {id, name, iconUrl, favoriteMusic,
 * playlistVer}. favoriteMusic is the server id of the user's favorite playlist and playlistVer the
 * version of the playlists stored on the server.
 */
public class UserInfo {
  private String id;
  private String name;
  private String iconUrl;
  private String favoriteMusic;
  private int playlistVer;
  
  public String getId() {
    return id;
  }
  
  public String getName() {
    return name;
  }
  
  public String getIconUrl() {
    return iconUrl;
  }
  
  public String getFavoriteMusic() {
    return favoriteMusic;
  }
  
  public int getPlaylistVer() {
    return playlistVer;
  }
}
