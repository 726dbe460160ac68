/*
 * Four states a content area can be in: empty, loading, loaded or failed.
 */
package com.prinodor.freemusic.mp3downloader.models;

public enum LayoutStatus {
  
  STATUS_EMPTY, STATUS_LOADING, STATUS_SUCCESS, STATUS_ERROR
}
