/*
 * Plain holder for one nested Data object whose three string fields carry the interstitial,
 * native_advanced and banner values. Every field stays null until it is set, so callers must
 * null-check both getData() and each string before using it.
 */
package com.prinodor.freemusic.mp3downloader.models;

public class AdConfig {
  private Data data;
  
  public Data getData() {
    return data;
  }
  
  public void setData(Data data) {
    this.data = data;
  }
  
  /**
   * Getter and setter names copy the snake_case field names, so renaming a field also means
   * renaming its accessors.
   */
  public static class Data {
    private String interstitial;
    private String native_advanced;
    private String banner;
    
    public String getInterstitial() {
      return interstitial;
    }
    
    public void setInterstitial(String interstitial) {
      this.interstitial = interstitial;
    }
    
    public String getNative_advanced() {
      return native_advanced;
    }
    
    public void setNative_advanced(String native_advanced) {
      this.native_advanced = native_advanced;
    }
    
    public String getBanner() {
      return banner;
    }
    
    public void setBanner(String banner) {
      this.banner = banner;
    }
  }
}
