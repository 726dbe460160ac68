/*
 * Gson fills data and then songListVos. Either one is null when its key is missing, so check both
 * before iterating.
 */
package com.prinodor.freemusic.mp3downloader.models;

import java.util.List;

/**
 * Gson model of GET v2/rank_playlists: {data:{songListVos:[album data…]}}.
 */
public class RankPlaylist {
  private Data data;
  
  public Data getData() {
    return data;
  }
  
  public static class Data {
    private List<Album.AlbumData> songListVos;
    
    public List<Album.AlbumData> getSongListVos() {
      return songListVos;
    }
  }
}
