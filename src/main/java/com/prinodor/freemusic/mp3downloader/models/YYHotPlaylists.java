package com.prinodor.freemusic.mp3downloader.models;

import java.util.List;

/**
 * Gson model of v2/fm_playlists and v2/hot_playlists (inside BaseResponse): {song_lists:[infos…]}.
 * Getter names follow the snake_case field name.
 */
public class YYHotPlaylists {
  private List<YYPlaylistDetail.InfosBean> song_lists;
  
  public List<YYPlaylistDetail.InfosBean> getSong_lists() {
    return song_lists;
  }
}
