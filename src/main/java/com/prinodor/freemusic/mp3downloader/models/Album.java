package com.prinodor.freemusic.mp3downloader.models;

import java.util.List;

/**
 * Gson model of the backend's playlist replies (v2/mp3, v2/mp3/search, v2/playlists,
 * v2/topic_playlist): {data:{hasMore, songs:[…], infos:{…}}}. Absent keys leave nulls and zeros.
 */
public class Album {
  private AlbumData data;
  
  public AlbumData getData() {
    return data;
  }
  
  public static class AlbumData {
    /**
     * 1 when another page exists.
     */
    private int hasMore;
    private List<Song> songs;
    private Infos infos;
    
    public int getHasMore() {
      return hasMore;
    }
    
    public List<Song> getSongs() {
      return songs;
    }
    
    public Infos getInfos() {
      return infos;
    }
  }
  
  public static class Infos {
    private String id;
    private String name;
    private String coverUrl;
    private int songNum;
    
    public String getId() {
      return id;
    }
    
    public String getName() {
      return name;
    }
    
    public String getCoverUrl() {
      return coverUrl;
    }
    
    public int getSongNum() {
      return songNum;
    }
  }
  
  public static class Song {
    private String title;
    private String channelTitle;
    /**
     * The YouTube video id.
     */
    private String sid;
    private String coverUrl;
    /**
     * A direct MP3 URL, or null when the song only streams from YouTube.
     */
    private String downloadUrl;
    private String description;
    
    public String getTitle() {
      return title;
    }
    
    public String getChannelTitle() {
      return channelTitle;
    }
    
    public String getSid() {
      return sid;
    }
    
    public String getCoverUrl() {
      return coverUrl;
    }
    
    public String getDownloadUrl() {
      return downloadUrl;
    }
    
    public String getDescription() {
      return description;
    }
  }
}
