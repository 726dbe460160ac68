package com.prinodor.freemusic.mp3downloader.models;

/**
 * Gson model of a backend playlist. Only its infos part is used: {id, name, description, coverUrl,
 * source, songNum}, where source 1 marks a YouTube playlist.
 */
public class YYPlaylistDetail {
  
  public static class InfosBean {
    private String id;
    private String name;
    private String description;
    private String coverUrl;
    private int source;
    private int songNum;
    
    public String getId() {
      return id;
    }
    
    public String getName() {
      return name;
    }
    
    public String getDescription() {
      return description;
    }
    
    public String getCoverUrl() {
      return coverUrl;
    }
    
    public int getSource() {
      return source;
    }
    
    public int getSongNum() {
      return songNum;
    }
  }
}
