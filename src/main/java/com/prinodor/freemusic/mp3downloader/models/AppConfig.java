/*
 * Mutable bag of app-wide switches and numbers, each with a plain getter and setter and no checks
 * between them. Booleans default to false, the ints and the long default to zero, and updateConfig
 * defaults to null. A freshly built or partly filled instance therefore reads as every flag off
 * and every count zero.
 */
package com.prinodor.freemusic.mp3downloader.models;

public class AppConfig {
  
  /**
   * The explicit 0 is the same value Java would assign anyway, so an unset code and a code of 0
   * cannot be told apart.
   */
  private int code = 0;
  /**
   * This is the only reference field, and getUpdateConfig returns null until setUpdateConfig is
   * called, so callers need a null check.
   */
  private UpdateConfig updateConfig;
  private boolean show_version_check;
  
  /**
   * It is held as a long, unlike the int fields, so it can store values beyond the int range.
   */
  private long ad_update;
  
  private boolean downloadable;
  private boolean ad_enable;
  private boolean bb_enable;
  /**
   * No unit or range is enforced, so zero or negative values pass through unchanged.
   */
  private int bg_play_delay_duration;
  /**
   * Any int is accepted here, including zero or negative counts, and any limit has to be applied
   * by the caller.
   */
  private int free_download_count;
  private boolean event_enable;
  private boolean event_download;
  private boolean event_play;
  
  public int getFree_download_count() {
    return free_download_count;
  }
  
  public void setFree_download_count(int free_download_count) {
    this.free_download_count = free_download_count;
  }
  
  public boolean isEvent_enable() {
    return event_enable;
  }
  
  public void setEvent_enable(boolean event_enable) {
    this.event_enable = event_enable;
  }
  
  public boolean isEvent_download() {
    return event_download;
  }
  
  public void setEvent_download(boolean event_download) {
    this.event_download = event_download;
  }
  
  public boolean isEvent_play() {
    return event_play;
  }
  
  public void setEvent_play(boolean event_play) {
    this.event_play = event_play;
  }
  
  public int getCode() {
    return code;
  }
  
  public void setCode(int code) {
    this.code = code;
  }
  
  public UpdateConfig getUpdateConfig() {
    return updateConfig;
  }
  
  public void setUpdateConfig(UpdateConfig updateConfig) {
    this.updateConfig = updateConfig;
  }
  
  public boolean isShow_version_check() {
    return show_version_check;
  }
  
  public void setShow_version_check(boolean show_version_check) {
    this.show_version_check = show_version_check;
  }
  
  public long getAd_update() {
    return ad_update;
  }
  
  public void setAd_update(long ad_update) {
    this.ad_update = ad_update;
  }
  
  public boolean isDownloadable() {
    return downloadable;
  }
  
  public void setDownloadable(boolean downloadable) {
    this.downloadable = downloadable;
  }
  
  public boolean isAd_enable() {
    return ad_enable;
  }
  
  public void setAd_enable(boolean ad_enable) {
    this.ad_enable = ad_enable;
  }
  
  public boolean isBb_enable() {
    return bb_enable;
  }
  
  public void setBb_enable(boolean bb_enable) {
    this.bb_enable = bb_enable;
  }
  
  public int getBg_play_delay_duration() {
    return bg_play_delay_duration;
  }
  
  public void setBg_play_delay_duration(int bg_play_delay_duration) {
    this.bg_play_delay_duration = bg_play_delay_duration;
  }
}
