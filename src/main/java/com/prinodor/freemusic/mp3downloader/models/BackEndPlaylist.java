package com.prinodor.freemusic.mp3downloader.models;

import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.utils.Constants;

import java.util.List;

/**
 * The user's playlists as stored on the backend. Gson reads it from GET v2/my_playlists and
 * writes Data as the body of the upload, so the field names are the JSON keys:
 * {data:{favorite:{infos, songs}, songlists:[{infos, songs}], collections:[…], uid, playlistVer}}.
 */
public class BackEndPlaylist {
  private Data data;
  
  public Data getData() {
    return data;
  }
  
  public static class Data {
    private Favorite favorite;
    private List<Songlist> songlists;
    private List<Collection> collections;
    private String uid;
    private int playlistVer;
    
    public Data() {
    }
    
    public Favorite getFavorite() {
      return favorite;
    }
    
    public void setFavorite(Favorite favorite) {
      this.favorite = favorite;
    }
    
    public List<Songlist> getSonglists() {
      return songlists;
    }
    
    public void setSonglists(List<Songlist> songlists) {
      this.songlists = songlists;
    }
    
    public List<Collection> getCollections() {
      return collections;
    }
    
    public void setCollections(List<Collection> collections) {
      this.collections = collections;
    }
    
    public void setUid(String uid) {
      this.uid = uid;
    }
    
    public int getPlaylistVer() {
      return playlistVer;
    }
    
    public void setPlaylistVer(int playlistVer) {
      this.playlistVer = playlistVer;
    }
  }
  
  public static class Favorite {
    private Infos infos;
    private List<Song> songs;
    
    public Favorite() {
    }
    
    public void setInfos(Infos infos) {
      this.infos = infos;
    }
    
    public List<Song> getSongs() {
      return songs;
    }
    
    public void setSongs(List<Song> songs) {
      this.songs = songs;
    }
  }
  
  /**
   * A playlist the user created (type 3).
   */
  public static class Songlist {
    private Infos infos;
    private List<Song> songs;
    
    public Songlist() {
    }
    
    public Infos getInfos() {
      return infos;
    }
    
    public void setInfos(Infos infos) {
      this.infos = infos;
    }
    
    public List<Song> getSongs() {
      return songs;
    }
    
    public void setSongs(List<Song> songs) {
      this.songs = songs;
    }
  }
  
  public static class Infos {
    private String id;
    private String name;
    private String description;
    private String coverUrl;
    
    /**
     * The playlist id, name, description and cover of a local playlist row. The cover comes
     * through getCoverUrl, so a missing cover is sent as "null".
     */
    public static Infos parseInfos(OnlinePlaylistEntity entity) {
      Infos infos = new Infos();
      infos.id = entity.getPlaylistId();
      infos.name = entity.getName();
      infos.description = entity.getDesc();
      infos.coverUrl = entity.getCoverUrl();
      return infos;
    }
    
    public String getId() {
      return id;
    }
    
    public String getName() {
      return name;
    }
    
    public String getDescription() {
      return description;
    }
    
    public String getCoverUrl() {
      return coverUrl;
    }
  }
  
  /**
   * A collected playlist. source 0 is a backend playlist (type 5), source 1 a YouTube playlist
   * (type 4); OnlinePlaylistEntity.parseOnlinePlaylistEntity(Collection) maps them back.
   */
  public static class Collection {
    private String id;
    private String name;
    private String description;
    private String coverUrl;
    private int source;
    private int songNum;
    
    public static Collection parseCollection(OnlinePlaylistEntity entity) {
      Collection collection = new Collection();
      collection.id = entity.getPlaylistId();
      collection.name = entity.getName();
      collection.description = entity.getDesc();
      collection.coverUrl = entity.getCoverUrl();
      collection.source = entity.getType() == Constants.Playlist.REMOTE_BACKEND ? 0 : 1;
      collection.songNum = entity.getSongCount();
      return collection;
    }
    
    public String getId() {
      return id;
    }
    
    public String getName() {
      return name;
    }
    
    public String getDescription() {
      return description;
    }
    
    public String getCoverUrl() {
      return coverUrl;
    }
    
    public int getSource() {
      return source;
    }
    
    public int getSongNum() {
      return songNum;
    }
  }
  
  /**
   * A song of a playlist, with the same keys as Album.Song: sid is the YouTube video id and
   * channelTitle the author. OnlineMusicVO.parseOnlineMusic(Song) reads it back.
   */
  public static class Song {
    private String sid;
    private String title;
    private String channelTitle;
    private String coverUrl;
    
    public static Song parseSong(OnlineMusicVO music) {
      Song song = new Song();
      song.sid = music.getVideoId();
      song.title = music.getTitle();
      song.channelTitle = music.getAuthor();
      song.coverUrl = music.getCoverUrl();
      return song;
    }
    
    public String getSid() {
      return sid;
    }
    
    public String getTitle() {
      return title;
    }
    
    public String getChannelTitle() {
      return channelTitle;
    }
    
    public String getCoverUrl() {
      return coverUrl;
    }
  }
}
