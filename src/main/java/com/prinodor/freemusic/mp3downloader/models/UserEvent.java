package com.prinodor.freemusic.mp3downloader.models;

import com.google.gson.Gson;

/**
 * Statistics event posted to event_statistics. toJson uses the field names as JSON keys:
 * {deviceId, name, content:{videoId, details}}; unset fields are left out.
 */
public class UserEvent {
  private String deviceId;
  private String name;
  private Content content;
  
  public UserEvent() {
  }
  
  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public void setContent(Content content) {
    this.content = content;
  }
  
  public String toJson() {
    return new Gson().toJson(this);
  }
  
  public static class Content {
    private String videoId;
    private String details;
    
    public Content() {
    }
    
    public void setVideoId(String videoId) {
      this.videoId = videoId;
    }
    
    public void setDetails(String details) {
      this.details = details;
    }
  }
}
