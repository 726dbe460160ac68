package com.prinodor.freemusic.mp3downloader.models;

/**
 * Gson model of the key-value entry "updateConfig": {data:{content, versionCode, url,
 * forceUpdate}}. content is the text shown in the update dialog and may be empty.
 */
public class UpdateConfig {
  private Data data;
  
  public Data getData() {
    return data;
  }
  
  public static class Data {
    private String content;
    private int versionCode;
    private String url;
    private boolean forceUpdate;
    
    public String getContent() {
      return content;
    }
    
    public int getVersionCode() {
      return versionCode;
    }
    
    public String getUrl() {
      return url;
    }
    
    public boolean isForceUpdate() {
      return forceUpdate;
    }
  }
}
