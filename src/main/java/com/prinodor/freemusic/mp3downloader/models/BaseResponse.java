package com.prinodor.freemusic.mp3downloader.models;

/**
 * Gson envelope of the backend's replies: {data, message}. data is null when the server sends
 * only a message, for example for an unregistered device.
 */
public class BaseResponse<T> {
  private T data;
  private String message;
  
  public T getData() {
    return data;
  }
  
  public String getMessage() {
    return message;
  }
}
