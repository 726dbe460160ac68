package com.prinodor.freemusic.mp3downloader.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.Index;

import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.PlayerPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.interfaces.IOnlineMusic;

import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/**
 * An online (YouTube) track and the row of table online_music. The columns must stay exactly those
 * of the migration SQL in AppDatabase: videoId, playlistId, title, author, coverUrl, isFavorite,
 * isPlaying. videoId and playlistId start as empty strings, the other strings as null.
 */
@Entity(tableName = "online_music",
        primaryKeys = {"videoId", "playlistId"},
        foreignKeys = @ForeignKey(entity = OnlinePlaylistEntity.class,
                parentColumns = "playlistId",
                childColumns = "playlistId",
                onDelete = ForeignKey.CASCADE),
        indices = @Index("playlistId"))
public class OnlineMusicVO implements IOnlineMusic, Parcelable {
  
  @NonNull
  private String videoId = "";
  @NonNull
  private String playlistId = "";
  private String title;
  private String author;
  private String coverUrl;
  private boolean isFavorite;
  private boolean isPlaying;
  
  public OnlineMusicVO() {
  }
  
  @Ignore
  public OnlineMusicVO(@NonNull String playlistId, @NonNull String videoId, String title, String author, String coverUrl) {
    this.playlistId = playlistId;
    this.videoId = videoId;
    this.title = title;
    this.author = author;
    this.coverUrl = coverUrl;
  }
  
  /**
   * Field order must match writeToParcel exactly.
   */
  @Ignore
  protected OnlineMusicVO(Parcel in) {
    videoId = in.readString();
    playlistId = in.readString();
    title = in.readString();
    author = in.readString();
    coverUrl = in.readString();
    isFavorite = in.readByte() != 0;
    isPlaying = in.readByte() != 0;
  }
  
  public static final Creator<OnlineMusicVO> CREATOR = new Creator<OnlineMusicVO>() {
    @Override
    public OnlineMusicVO createFromParcel(Parcel in) {
      return new OnlineMusicVO(in);
    }
    
    @Override
    public OnlineMusicVO[] newArray(int size) {
      return new OnlineMusicVO[size];
    }
  };
  
  /**
   * Copies the track and its favorite flag. The playing state stays false and playlistId stays
   * empty; callers that store the track set the playlistId themselves.
   */
  public static OnlineMusicVO parseOnlineMusic(IOnlineMusic onlineMusic) {
    OnlineMusicVO vo = new OnlineMusicVO();
    vo.setVideoId(onlineMusic.getVideoId());
    vo.setTitle(onlineMusic.getTitle());
    vo.setAuthor(onlineMusic.getAuthor());
    vo.setCoverUrl(onlineMusic.getCoverUrl());
    vo.setFavorite(onlineMusic.isFavorite());
    return vo;
  }
  
  /**
   * The channel title becomes the author and sid the video id.
   */
  public static OnlineMusicVO parseOnlineMusic(Album.Song song) {
    OnlineMusicVO vo = new OnlineMusicVO();
    vo.setVideoId(song.getSid());
    vo.setTitle(song.getTitle());
    vo.setAuthor(song.getChannelTitle());
    vo.setCoverUrl(song.getCoverUrl());
    return vo;
  }
  
  /**
   * The video id is the v parameter of the item's watch URL, for example
   * "https://www.youtube.com/watch?v=abc" gives "abc". It is null if the URL has no v parameter.
   */
  public static OnlineMusicVO parseOnlineMusic(StreamInfoItem item) {
    OnlineMusicVO vo = new OnlineMusicVO();
    vo.setVideoId(Uri.parse(item.getUrl()).getQueryParameter("v"));
    vo.setTitle(item.getName());
    vo.setAuthor(item.getUploaderName());
    vo.setCoverUrl(item.getThumbnailUrl());
    return vo;
  }
  
  /**
   * Returns null on null input or on any missing piece (title runs, owner runs or thumbnails), so
   * callers must check for null. The cover is the first thumbnail, with "https:" added to a
   * protocol-relative URL.
   */
  public static OnlineMusicVO parseOnlineMusic(YtSearchResult.VideoRenderer videoRenderer) {
    if (videoRenderer == null) {
      return null;
    }
    
    try {
      String coverUrl = videoRenderer.thumbnail.thumbnails.get(0).url;
      if (!coverUrl.startsWith("http")) {
        coverUrl = "https:" + coverUrl;
      }
      
      OnlineMusicVO vo = new OnlineMusicVO();
      vo.setVideoId(videoRenderer.videoId);
      vo.setTitle(videoRenderer.title.runs.get(0).text);
      vo.setAuthor(videoRenderer.ownerText.runs.get(0).text);
      vo.setCoverUrl(coverUrl);
      return vo;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Copies a saved queue item, including its favorite and playing flags, so the playing index
   * survives a restart.
   */
  public static OnlineMusicVO parseOnlineMusic(PlayerPlaylistEntity entity) {
    OnlineMusicVO vo = new OnlineMusicVO();
    vo.setVideoId(entity.getVideoId());
    vo.setTitle(entity.getTitle());
    vo.setAuthor(entity.getAuthor());
    vo.setCoverUrl(entity.getCoverUrl());
    vo.setFavorite(entity.isFavorite());
    vo.setPlaying(entity.isPlaying());
    return vo;
  }
  
  /**
   * Reads the fields that BackEndPlaylist.Song.parseSong writes.
   */
  public static OnlineMusicVO parseOnlineMusic(BackEndPlaylist.Song song) {
    OnlineMusicVO vo = new OnlineMusicVO();
    vo.setVideoId(song.getSid());
    vo.setTitle(song.getTitle());
    vo.setAuthor(song.getChannelTitle());
    vo.setCoverUrl(song.getCoverUrl());
    return vo;
  }
  
  public static OnlineMusicVO parseOnlineMusic(YtVideoInfo.Data data) {
    OnlineMusicVO vo = new OnlineMusicVO();
    vo.setVideoId(data.getVideoId());
    vo.setTitle(data.getTitle());
    vo.setAuthor(data.getAuthor());
    vo.setCoverUrl(data.getCoverUrl());
    return vo;
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(videoId);
    dest.writeString(playlistId);
    dest.writeString(title);
    dest.writeString(author);
    dest.writeString(coverUrl);
    dest.writeByte((byte) (isFavorite ? 1 : 0));
    dest.writeByte((byte) (isPlaying ? 1 : 0));
  }
  
  @NonNull
  @Override
  public String getVideoId() {
    return videoId;
  }
  
  public void setVideoId(@NonNull String videoId) {
    this.videoId = videoId;
  }
  
  @NonNull
  public String getPlaylistId() {
    return playlistId;
  }
  
  public void setPlaylistId(@NonNull String playlistId) {
    this.playlistId = playlistId;
  }
  
  @Override
  public String getTitle() {
    return title;
  }
  
  public void setTitle(String title) {
    this.title = title;
  }
  
  @Override
  public String getAuthor() {
    return author;
  }
  
  public void setAuthor(String author) {
    this.author = author;
  }
  
  @Override
  public String getCoverUrl() {
    // A null or empty cover becomes the four-character string "null", so this getter never returns
    // a Java null.
    if (coverUrl == null || coverUrl.isEmpty()) return "null";
    return coverUrl;
  }
  
  public void setCoverUrl(String coverUrl) {
    this.coverUrl = coverUrl;
  }
  
  @Override
  public boolean isFavorite() {
    return isFavorite;
  }
  
  public void setFavorite(boolean favorite) {
    isFavorite = favorite;
  }
  
  @Override
  public boolean isPlaying() {
    return isPlaying;
  }
  
  public void setPlaying(boolean playing) {
    isPlaying = playing;
  }
}
