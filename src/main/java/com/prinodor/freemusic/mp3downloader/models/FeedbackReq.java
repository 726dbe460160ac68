/*
 * Immutable feedback request holding app version, device details, two feature flags, a contact
 * string and the suggestion text, all fixed at construction. toJson serializes it with a new Gson
 * instance, which reads the private fields by reflection, so the field names become the JSON keys.
 */
package com.prinodor.freemusic.mp3downloader.models;

import com.google.gson.Gson;

public class FeedbackReq {
  private final String appVer;
  private final String appVerCode;
  private final boolean bgPlay;
  private final boolean downloadable;
  private final String contact;
  private final String deviceId;
  private final String manufacturer;
  private final String model;
  private final String suggestion;
  private final String sysVer;
  
  /**
   * Takes ten positional arguments, eight of them Strings, so swapping two String arguments still
   * compiles but puts values under the wrong JSON keys.
   */
  public FeedbackReq(String appVer, String appVerCode, boolean bgPlay, boolean downloadable, String contact,
                     String deviceId, String manufacturer, String model, String suggestion, String sysVer) {
    this.appVer = appVer;
    this.appVerCode = appVerCode;
    this.bgPlay = bgPlay;
    this.downloadable = downloadable;
    this.contact = contact;
    this.deviceId = deviceId;
    this.manufacturer = manufacturer;
    this.model = model;
    this.suggestion = suggestion;
    this.sysVer = sysVer;
  }
  
  public String getSuggestion() {
    return suggestion;
  }
  
  public String getContact() {
    return contact;
  }
  
  public String getManufacturer() {
    return manufacturer;
  }
  
  public String getModel() {
    return model;
  }
  
  public String getDeviceId() {
    return deviceId;
  }
  
  public String getSysVer() {
    return sysVer;
  }
  
  public boolean isBgPlay() {
    return bgPlay;
  }
  
  public String getAppVerCode() {
    return appVerCode;
  }
  
  public String getAppVer() {
    return appVer;
  }
  
  public boolean isDownloadable() {
    return downloadable;
  }
  
  /**
   * Under default Gson settings, null String fields are left out of the output rather than written
   * as null.
   */
  public String toJson() {
    Gson gson = new Gson();
    return gson.toJson(this);
  }
}
