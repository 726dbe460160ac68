package com.prinodor.freemusic.mp3downloader.models;

/**
 * One selectable stream in the download dialog. resolution is the bitrate in kbps for audio and
 * the height for video; size is display text such as "5.0M". Natural ordering puts audio first,
 * then the highest resolution first, so the first item after sorting is the best audio stream.
 */
public class DownloadFile implements Comparable<DownloadFile> {
  private String streamUrl;
  private String suffix;
  private boolean isVideo;
  private int resolution;
  private String size;
  private boolean isChecked;
  private String id;
  private String title;
  private String author;
  private String coverUrl_default;
  private String coverUrl_large;
  
  public DownloadFile() {
  }
  
  @Override
  public int compareTo(DownloadFile downloadFile) {
    if (isVideo != downloadFile.isVideo) {
      return isVideo ? 1 : -1;
    }
    // Swapped arguments: 256 sorts before 128, 1080 before 720.
    return Integer.compare(downloadFile.resolution, resolution);
  }
  
  public String getStreamUrl() {
    return streamUrl;
  }
  
  public void setStreamUrl(String streamUrl) {
    this.streamUrl = streamUrl;
  }
  
  public String getSuffix() {
    return suffix;
  }
  
  public void setSuffix(String suffix) {
    this.suffix = suffix;
  }
  
  public boolean isVideo() {
    return isVideo;
  }
  
  public void setVideo(boolean video) {
    isVideo = video;
  }
  
  public int getResolution() {
    return resolution;
  }
  
  public void setResolution(int resolution) {
    this.resolution = resolution;
  }
  
  public String getSize() {
    return size;
  }
  
  public void setSize(String size) {
    this.size = size;
  }
  
  public boolean isChecked() {
    return isChecked;
  }
  
  public void setChecked(boolean checked) {
    isChecked = checked;
  }
  
  public void setId(String id) {
    this.id = id;
  }
  
  public void setTitle(String title) {
    this.title = title;
  }
  
  public void setAuthor(String author) {
    this.author = author;
  }
  
  public void setCoverUrl_default(String coverUrl_default) {
    this.coverUrl_default = coverUrl_default;
  }
  
  public void setCoverUrl_large(String coverUrl_large) {
    this.coverUrl_large = coverUrl_large;
  }
}
