package com.prinodor.freemusic.mp3downloader.models;

import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One flat row of an MP3 list: a header row carries a playlist, any other row a track with its
 * 1-based position. downloadStatus is 0 none, 1 downloading, 2 done.
 */
public class PlainAlbumData {
  private boolean isHeader;
  private OnlinePlaylistEntity playlist;
  private LocalMusicVO music;
  private int position;
  private int downloadStatus;
  
  public PlainAlbumData() {
  }
  
  /**
   * One track row per music, numbered from 1 in list order, with no header.
   */
  public static List<PlainAlbumData> parsePlainAlbumData(List<LocalMusicVO> musics) {
    List<PlainAlbumData> list = new ArrayList<>();
    for (int i = 0; i < musics.size(); i++) {
      PlainAlbumData data = new PlainAlbumData();
      data.setHeader(false);
      data.setMusic(musics.get(i));
      data.setPosition(i + 1);
      list.add(data);
    }
    return list;
  }
  
  public boolean isHeader() {
    return isHeader;
  }
  
  public void setHeader(boolean header) {
    isHeader = header;
  }
  
  public OnlinePlaylistEntity getPlaylist() {
    return playlist;
  }
  
  public void setPlaylist(OnlinePlaylistEntity playlist) {
    this.playlist = playlist;
  }
  
  public LocalMusicVO getMusic() {
    return music;
  }
  
  public void setMusic(LocalMusicVO music) {
    this.music = music;
  }
  
  public int getPosition() {
    return position;
  }
  
  public void setPosition(int position) {
    this.position = position;
  }
  
  public int getDownloadStatus() {
    return downloadStatus;
  }
  
  public void setDownloadStatus(int downloadStatus) {
    this.downloadStatus = downloadStatus;
  }
}
