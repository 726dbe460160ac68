/*
 * Callers set the fields they know and then call toJson once to build the request body string.
 */
package com.prinodor.freemusic.mp3downloader.models;

import com.google.gson.Gson;

/**
 * Device description sent as the body of POST register. toJson uses the field names as JSON keys;
 * unset fields are left out.
 */
public class SystemInfo {
  private String lang;
  private String id;
  private String manufacturer;
  private String model;
  private String sysVer;
  private String timeZone;
  private String appVer;
  private String appVerCode;
  /**
   * Unlike the strings, a boolean is never left out: an unset flag is written as "firstReq":false.
   */
  private boolean firstReq;
  
  public SystemInfo() {
  }
  
  public void setLang(String lang) {
    this.lang = lang;
  }
  
  public void setId(String id) {
    this.id = id;
  }
  
  public void setManufacturer(String manufacturer) {
    this.manufacturer = manufacturer;
  }
  
  public void setModel(String model) {
    this.model = model;
  }
  
  public void setSysVer(String sysVer) {
    this.sysVer = sysVer;
  }
  
  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }
  
  public void setAppVer(String appVer) {
    this.appVer = appVer;
  }
  
  public void setAppVerCode(String appVerCode) {
    this.appVerCode = appVerCode;
  }
  
  public void setFirstReq(boolean firstReq) {
    this.firstReq = firstReq;
  }
  
  public String toJson() {
    // Uses a new Gson with default settings on each call, so keys are the Java field names.
    // Renaming a field changes the body the server receives.
    return new Gson().toJson(this);
  }
}
