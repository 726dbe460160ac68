/*
 * Room entity for the local_music table, where each row ties one track to one playlist and is
 * keyed by filePath plus playlistId. Deleting a LocalPlaylistEntity cascades to its rows. The
 * parseLocalMusic overloads build instances from a PlayerPlaylistEntity, from any ILocalMusic, or
 * from an Album.Song. Parcelable lets instances move between components. albumName and isFM are
 * marked @Ignore, so they live only in memory and in parcels and never reach the table.
 */
package com.prinodor.freemusic.mp3downloader.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.Index;

import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.PlayerPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.interfaces.ILocalMusic;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;

import java.util.Objects;

@Entity(tableName = "local_music", primaryKeys = {"filePath", "playlistId"},
    foreignKeys = @ForeignKey(entity = LocalPlaylistEntity.class, parentColumns = "playlistId", childColumns = "playlistId", onDelete = ForeignKey.CASCADE),
    indices = @Index("playlistId"))
public class LocalMusicVO implements Parcelable, ILocalMusic {
  
  private boolean isDownload;
  private String title;
  private String author;
  // Defaults to empty, but getCoverUrl reports both an empty and a null value as the literal
  // string "null".
  private String coverUrl = "";
  private long albumId;
  @NonNull
  private String filePath = "";
  private boolean isPlaying;
  @NonNull
  private String playlistId = "";
  private String videoId = "";
  @Ignore
  private String albumName = "";
  @Ignore
  private boolean isFM = false;
  
  // @Ignore keeps Room from using this constructor, so Room builds rows through the public
  // no-argument constructor.
  @Ignore
  protected LocalMusicVO(Parcel in) {
    // requireNonNull throws NullPointerException if the parcel held a null path, which keeps the
    // @NonNull key column non-null. The read order must mirror writeToParcel.
    filePath = Objects.requireNonNull(in.readString());
    playlistId = in.readString();
    isDownload = in.readByte() != 0;
    title = in.readString();
    author = in.readString();
    coverUrl = in.readString();
    albumName = in.readString();
    albumId = in.readLong();
    isPlaying = in.readByte() != 0;
    isFM = in.readByte() != 0;
    videoId = in.readString();
  }
  
  @Override
  public String getVideoId() {
    return videoId;
  }
  
  public void setVideoId(String videoId) {
    this.videoId = videoId;
  }
  
  public String getPlaylistId() {
    return playlistId;
  }
  
  public void setPlaylistId(String playlistId) {
    this.playlistId = playlistId;
  }
  
  public static final Creator<LocalMusicVO> CREATOR = new Creator<LocalMusicVO>() {
    @Override
    public LocalMusicVO createFromParcel(Parcel in) {
      return new LocalMusicVO(in);
    }
    
    @Override
    public LocalMusicVO[] newArray(int size) {
      return new LocalMusicVO[size];
    }
  };
  
  // Copies the eight fields shared with PlayerPlaylistEntity, while albumName, isFM and playlistId
  // keep their defaults.
  public static LocalMusicVO parseLocalMusic(PlayerPlaylistEntity playlistEntity) {
    LocalMusicVO localMusicVO = new LocalMusicVO();
    localMusicVO.setFilePath(playlistEntity.getFilePath());
    localMusicVO.setTitle(playlistEntity.getTitle());
    localMusicVO.setAuthor(playlistEntity.getAuthor());
    localMusicVO.setCoverUrl(playlistEntity.getCoverUrl());
    localMusicVO.setAlbumId(playlistEntity.getAlbumId());
    localMusicVO.setDownload(playlistEntity.isDownload());
    localMusicVO.setPlaying(playlistEntity.isPlaying());
    localMusicVO.setVideoId(playlistEntity.getVideoId());
    return localMusicVO;
  }
  
  // Unlike the entity overload, this copies albumName but not isPlaying, so the result starts out
  // not playing. coverUrl comes from the source's getCoverUrl: for LocalMusic it is computed by
  // LocalMediaUtils, and for LocalMusicVO it may be the string "null".
  public static LocalMusicVO parseLocalMusic(ILocalMusic localMusic) {
    LocalMusicVO localMusicVO = new LocalMusicVO();
    localMusicVO.setDownload(localMusic.isDownload());
    localMusicVO.setTitle(localMusic.getTitle());
    localMusicVO.setAuthor(localMusic.getAuthor());
    localMusicVO.setCoverUrl(localMusic.getCoverUrl());
    localMusicVO.setAlbumId(localMusic.getAlbumId());
    localMusicVO.setFilePath(localMusic.getFilePath());
    localMusicVO.setVideoId(localMusic.getVideoId());
    localMusicVO.setAlbumName(localMusic.getAlbumName());
    return localMusicVO;
  }
  
  // filePath takes the song's download URL when one is present and otherwise stays empty. albumId
  // stays 0 and isDownload stays false.
  public static LocalMusicVO parseLocalMusic(Album.Song song, boolean isFM) {
    LocalMusicVO localMusicVO = new LocalMusicVO();
    localMusicVO.setTitle(song.getTitle());
    localMusicVO.setAuthor(song.getChannelTitle());
    localMusicVO.setVideoId(song.getSid());
    localMusicVO.setCoverUrl(song.getCoverUrl());
    localMusicVO.setFM(isFM);
    if (song.getDownloadUrl() != null) {
      localMusicVO.setFilePath(song.getDownloadUrl());
    }
    return localMusicVO;
  }
  
  // Same as the two-argument overload, with isFM left false.
  public static LocalMusicVO parseLocalMusic(Album.Song song) {
    LocalMusicVO localMusicVO = new LocalMusicVO();
    localMusicVO.setTitle(song.getTitle());
    localMusicVO.setAuthor(song.getChannelTitle());
    localMusicVO.setVideoId(song.getSid());
    localMusicVO.setCoverUrl(song.getCoverUrl());
    if (song.getDownloadUrl() != null) {
      localMusicVO.setFilePath(song.getDownloadUrl());
    }
    return localMusicVO;
  }
  
  public LocalMusicVO() {
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This write order defines the parcel layout that the Parcel constructor reads, so a new field
    // must be added at the same position in both.
    dest.writeString(filePath);
    dest.writeString(playlistId);
    dest.writeByte((byte) (isDownload ? 1 : 0));
    dest.writeString(title);
    dest.writeString(author);
    dest.writeString(coverUrl);
    dest.writeString(albumName);
    dest.writeLong(albumId);
    dest.writeByte((byte) (isPlaying ? 1 : 0));
    dest.writeByte((byte) (isFM ? 1 : 0));
    dest.writeString(videoId);
  }
  
  public void setDownload(boolean download) {
    isDownload = download;
  }
  
  public void setTitle(String title) {
    this.title = title;
  }
  
  public void setAuthor(String author) {
    this.author = author;
  }
  
  public void setCoverUrl(String coverUrl) {
    this.coverUrl = coverUrl;
  }
  
  public void setAlbumId(long albumId) {
    this.albumId = albumId;
  }
  
  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }
  
  public void setPlaying(boolean playing) {
    isPlaying = playing;
  }
  
  public void setAlbumName(String albumName) {
    this.albumName = albumName;
  }
  
  @Override
  public boolean isDownload() {
    return isDownload;
  }
  
  @Override
  public String getTitle() {
    return title;
  }
  
  @Override
  public String getAuthor() {
    return author;
  }
  
  @Override
  public String getCoverUrl() {
    // Both null and empty become the four-letter string "null", so callers never receive null or
    // an empty string here, and an emptiness check will not detect a missing cover.
    if (coverUrl == null || coverUrl.isEmpty()) return "null";
    return coverUrl;
  }
  
  @Override
  public long getAlbumId() {
    return albumId;
  }
  
  @Override
  public String getFilePath() {
    return filePath;
  }
  
  @Override
  public boolean isPlaying() {
    return isPlaying;
  }
  
  @Override
  public String getAlbumName() {
    return albumName;
  }
  
  @Override
  public boolean isVideo() {
    // Derived from filePath on every call rather than stored, so it follows any later setFilePath.
    return LocalMediaUtils.isVideo(filePath);
  }
  
  public boolean isFM() {
    return isFM;
  }
  
  public void setFM(boolean FM) {
    isFM = FM;
  }
}
