/*
 * Wrapper whose data list holds Album.AlbumData entries; the list stays null until it is set.
 */
package com.prinodor.freemusic.mp3downloader.models;

import java.util.List;

public class MP3Response {
  private List<Album.AlbumData> data;

  public List<Album.AlbumData> getData() {
    return data;
  }

  public void setData(List<Album.AlbumData> data) {
    this.data = data;
  }
}
