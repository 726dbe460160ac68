package com.prinodor.freemusic.mp3downloader.models;

import java.util.List;

/**
 * Gson model of GET v2/artists (inside BaseResponse). The public field names are the JSON keys:
 * {artists:[{name, cover, defaultAlbum}]}, where defaultAlbum is the id of the artist's playlist.
 */
public class Singer {
  public List<Artist> artists;
  
  public static class Artist {
    public String name;
    public String cover;
    public String defaultAlbum;
  }
}
