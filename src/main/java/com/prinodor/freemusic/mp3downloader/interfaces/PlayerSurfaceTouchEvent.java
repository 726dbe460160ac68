/*
 * Single-method callback that receives an Android MotionEvent and can be implemented as a lambda.
 */
package com.prinodor.freemusic.mp3downloader.interfaces;

import android.view.MotionEvent;

public interface PlayerSurfaceTouchEvent {
  
  void onEvent(MotionEvent event);
}
