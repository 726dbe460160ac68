/*
 * Read-only track view shared by LocalMusic and LocalMusicVO, so callers can handle either type
 * the same way.
 */
package com.prinodor.freemusic.mp3downloader.interfaces;

public interface ILocalMusic {
  
  String getVideoId();
  
  String getTitle();
  
  String getAuthor();
  
  String getCoverUrl();
  
  long getAlbumId();
  
  String getAlbumName();
  
  boolean isDownload();
  
  String getFilePath();
  
  boolean isPlaying();
  
  boolean isVideo();
}
