package com.prinodor.freemusic.mp3downloader.models;

import java.util.List;

/**
 * Gson model of GET v2/keywords: {data:["a", "b"]}. Callers store data.toString(), which gives
 * "[a, b]".
 */
public class HotSearchKeyword {
  private List<String> data;
  
  public List<String> getData() {
    return data;
  }
}
