package com.prinodor.freemusic.mp3downloader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.freemusic.himusic.light";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "himusic_light";
  public static final int VERSION_CODE = 21092500;
  public static final String VERSION_NAME = "1.3.4.1";
}
