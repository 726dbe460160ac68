/*
 * Holds an installed app's version name and code in final fields, set once by the constructor and
 * read through getters.
 */
package com.prinodor.freemusic.mp3downloader.models;

/**
 * The installed app's versionName and versionCode, built by AppVersionUtils.
 */
public class AppVersion {
  private final String versionName;
  private final int versionCode;
  
  public AppVersion(String versionName, int versionCode) {
    this.versionName = versionName;
    this.versionCode = versionCode;
  }
  
  public String getVersionName() {
    return versionName;
  }
  
  public int getVersionCode() {
    return versionCode;
  }
}
