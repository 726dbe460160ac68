/*
 * Carries a channel's id, title, cover URL and a one-line description. parseChannelSummary builds
 * it from a search-result ChannelRenderer, and Parcelable lets it pass between Android components.
 * The Parcel constructor reads the four strings in the exact order writeToParcel writes them, so
 * the two must always change together.
 */
package com.prinodor.freemusic.mp3downloader.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelSummary implements Parcelable {
  
  private String channelId;
  private String title;
  private String coverUrl;
  private String desc;
  
  protected ChannelSummary(Parcel in) {
    channelId = in.readString();
    title = in.readString();
    coverUrl = in.readString();
    desc = in.readString();
  }
  
  public static final Creator<ChannelSummary> CREATOR = new Creator<ChannelSummary>() {
    @Override
    public ChannelSummary createFromParcel(Parcel in) {
      return new ChannelSummary(in);
    }
    
    @Override
    public ChannelSummary[] newArray(int size) {
      return new ChannelSummary[size];
    }
  };
  
  /**
   * Returns null for a null renderer and also when any step throws, such as a missing thumbnail
   * list, title or subscriber text, or fewer than two videoCountText runs. Callers therefore get
   * either a fully filled summary or nothing.
   */
  public static ChannelSummary parseChannelSummary(YtSearchResult.ChannelRenderer channelRenderer) {
    if (channelRenderer == null) {
      return null;
    }
    
    try {
      String coverUrl = channelRenderer.thumbnail.thumbnails.get(0).url;
      if (!coverUrl.startsWith("http")) {
        coverUrl = "https:" + coverUrl;
      }
      
      ChannelSummary channelSummary = new ChannelSummary();
      channelSummary.setChannelId(channelRenderer.channelId);
      channelSummary.setTitle(channelRenderer.title.simpleText);
      channelSummary.setCoverUrl(coverUrl);
      // Joins the subscriber text with the first two video-count runs. For example, "1.2M
      // subscribers" + " · " + "350" + " videos" gives "1.2M subscribers · 350 videos". Any runs
      // after the second are dropped.
      String desc = channelRenderer.subscriberCountText.simpleText + " · " + channelRenderer.videoCountText.runs
          .get(0).text + channelRenderer.videoCountText.runs.get(1).text;
      channelSummary.setDesc(desc);
      return channelSummary;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
  
  public ChannelSummary() {
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(channelId);
    dest.writeString(title);
    dest.writeString(coverUrl);
    dest.writeString(desc);
  }
  
  public String getChannelId() {
    return channelId;
  }
  
  public void setChannelId(String channelId) {
    this.channelId = channelId;
  }
  
  public String getTitle() {
    return this.title;
  }
  
  public void setTitle(String title) {
    this.title = title;
  }
  
  public String getCoverUrl() {
    return coverUrl;
  }
  
  public void setCoverUrl(String coverUrl) {
    this.coverUrl = coverUrl;
  }
  
  public String getDesc() {
    return desc;
  }
  
  public void setDesc(String desc) {
    this.desc = desc;
  }
}
