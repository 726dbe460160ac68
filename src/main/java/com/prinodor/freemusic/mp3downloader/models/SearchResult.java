package com.prinodor.freemusic.mp3downloader.models;

/**
 * Gson model of a playlist search result. Only its items are used: {id, title, owner, coverUrl}.
 */
public class SearchResult {
  
  public static class SearchResultItem {
    private String id;
    private String title;
    private String owner;
    private String coverUrl;
    
    public String getId() {
      return id;
    }
    
    public String getTitle() {
      return title;
    }
    
    public String getOwner() {
      return owner;
    }
    
    public String getCoverUrl() {
      return coverUrl;
    }
  }
}
