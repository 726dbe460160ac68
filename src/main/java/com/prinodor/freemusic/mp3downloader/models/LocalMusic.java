/*
 * Describes a media file found on the device and exposes it through ILocalMusic, with its cover
 * URL computed by LocalMediaUtils. It can be parceled between components, and it sorts by
 * dateAdded with the newest first.
 */
package com.prinodor.freemusic.mp3downloader.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.prinodor.freemusic.mp3downloader.interfaces.ILocalMusic;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;

public class LocalMusic implements Parcelable, ILocalMusic, Comparable<LocalMusic> {
  public long id;
  public String videoId;
  public String name;
  public String singer;
  public long size;
  public long albumId;
  public long dateAdded;
  public int duration;
  public String path;
  public String albumName;
  public boolean isPlaying = false;
  public boolean isVideo = false;
  
  public LocalMusic() {
  }
  
  /**
   * Reads fields in exactly the order writeToParcel writes them. dateAdded and isVideo are not in
   * the parcel, so after a round trip they come back as 0 and false.
   */
  private LocalMusic(Parcel in) {
    name = in.readString();
    singer = in.readString();
    size = in.readLong();
    duration = in.readInt();
    path = in.readString();
    albumName = in.readString();
    albumId = in.readLong();
    id = in.readLong();
    isPlaying = in.readByte() != 0;
    videoId = in.readString();
  }
  
  public static final Creator<LocalMusic> CREATOR = new Creator<LocalMusic>() {
    @Override
    public LocalMusic createFromParcel(Parcel in) {
      return new LocalMusic(in);
    }
    
    @Override
    public LocalMusic[] newArray(int size) {
      return new LocalMusic[size];
    }
  };
  
  @Override
  public String getVideoId() {
    return videoId;
  }
  
  @Override
  public String getTitle() {
    return name;
  }
  
  @Override
  public boolean isDownload() {
    return false;
  }
  
  @Override
  public String getAuthor() {
    return singer;
  }
  
  @Override
  public String getCoverUrl() {
    return LocalMediaUtils.getLocalMusicCoverUrl(this);
  }
  
  @Override
  public boolean isPlaying() {
    return false;
  }
  
  @Override
  public long getAlbumId() {
    return albumId;
  }
  
  @Override
  public String getAlbumName() {
    return albumName;
  }
  
  @Override
  public String getFilePath() {
    return path;
  }
  
  @Override
  public boolean isVideo() {
    return isVideo;
  }
  
  // Newest first
  @Override
  public int compareTo(LocalMusic localMusic) {
    // The arguments are compared in reverse, so an item with dateAdded 200 sorts before one with
    // 100. Long.compare avoids the overflow that subtracting two longs could cause.
    return Long.compare(localMusic.dateAdded, dateAdded);
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeString(singer);
    dest.writeLong(size);
    dest.writeInt(duration);
    dest.writeString(path);
    dest.writeString(albumName);
    dest.writeLong(albumId);
    dest.writeLong(id);
    dest.writeByte((byte) (isPlaying ? 1 : 0));
    dest.writeString(videoId);
  }
}
