package com.prinodor.freemusic.mp3downloader.models;

import java.util.List;

/**
 * Gson model of YouTube's itemSectionRenderer JSON. The public field names are the JSON keys, so
 * they must stay as YouTube spells them. Each Content holds at most one renderer; the others stay
 * null.
 */
public class YtSearchResult {
  public List<Content> contents;
  
  public YtSearchResult() {
  }
  
  public static class Content {
    public VideoRenderer videoRenderer;
    public PlaylistRenderer playlistRenderer;
    public ChannelRenderer channelRenderer;
  }
  
  public static class VideoRenderer {
    public String videoId;
    public Thumbnail thumbnail;
    public Text title;
    public Text ownerText;
  }
  
  public static class PlaylistRenderer {
    public String playlistId;
    public Text title;
    public List<Thumbnail> thumbnails;
    public int videoCount;
  }
  
  public static class ChannelRenderer {
    public String channelId;
    public Thumbnail thumbnail;
    public Text title;
    public Text subscriberCountText;
    public Text videoCountText;
  }
  
  /**
   * YouTube text: either one simpleText or a list of runs.
   */
  public static class Text {
    public String simpleText;
    public List<Run> runs;
  }
  
  public static class Run {
    public String text;
  }
  
  /**
   * A set of sizes of one image.
   */
  public static class Thumbnail {
    public List<ThumbnailUrl> thumbnails;
  }
  
  public static class ThumbnailUrl {
    public String url;
  }
}
