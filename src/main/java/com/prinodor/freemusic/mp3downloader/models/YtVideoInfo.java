package com.prinodor.freemusic.mp3downloader.models;

/**
 * Gson model of the video-info service reply for one video id:
 * {data:{videoId, title, author, coverUrl}}.
 */
public class YtVideoInfo {
  private Data data;
  
  public Data getData() {
    return data;
  }
  
  public static class Data {
    private String videoId;
    private String title;
    private String author;
    private String coverUrl;
    
    public String getVideoId() {
      return videoId;
    }
    
    public String getTitle() {
      return title;
    }
    
    public String getAuthor() {
      return author;
    }
    
    public String getCoverUrl() {
      return coverUrl;
    }
  }
}
