/*
 * Passes one album, playlist or singer entry between screens as a Parcelable of four strings. Only
 * the constructors set the fields and the getters read them. CREATOR is the static field Android
 * looks up to rebuild an instance from a Parcel.
 */
package com.prinodor.freemusic.mp3downloader.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The id, title, subtitle and cover handed to album, playlist and singer screens. writeToParcel
 * and the Parcel constructor must keep the same four-string order.
 */
public class AlbumSummary implements Parcelable {
  
  private String id;
  private String title;
  private String subtitle;
  private String coverUrl;
  
  public AlbumSummary(String id, String title, String subtitle, String coverUrl) {
    this.id = id;
    this.title = title;
    this.subtitle = subtitle;
    this.coverUrl = coverUrl;
  }
  
  /**
   * Any field may come back null, since readString returns null for a null that writeToParcel
   * wrote.
   */
  protected AlbumSummary(Parcel in) {
    id = in.readString();
    title = in.readString();
    subtitle = in.readString();
    coverUrl = in.readString();
  }
  
  public static final Creator<AlbumSummary> CREATOR = new Creator<AlbumSummary>() {
    @Override
    public AlbumSummary createFromParcel(Parcel in) {
      return new AlbumSummary(in);
    }
    
    @Override
    public AlbumSummary[] newArray(int size) {
      return new AlbumSummary[size];
    }
  };
  
  @Override
  public int describeContents() {
    // No file descriptors are written, so there are no special contents to report.
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(title);
    dest.writeString(subtitle);
    dest.writeString(coverUrl);
  }
  
  public String getId() {
    return id;
  }
  
  public String getTitle() {
    return title;
  }
  
  public String getSubtitle() {
    return subtitle;
  }
  
  public String getCoverUrl() {
    return coverUrl;
  }
}
