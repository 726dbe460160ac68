/*
 * Read-only view of an online track, including favorite and playing flags.
 */
package com.prinodor.freemusic.mp3downloader.interfaces;

public interface IOnlineMusic {
  
  String getVideoId();
  
  String getTitle();
  
  String getAuthor();
  
  String getCoverUrl();
  
  boolean isFavorite();
  
  boolean isPlaying();
}
