/*
 * Keeps the object passed to setListener, cast to DownloadService, and calls its taskComplete for
 * each finished download; setListener must run before any callback, or onTaskComplete hits a null
 * field.
 */
package com.prinodor.freemusic.mp3downloader.service;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * Forwards Aria download callbacks to {@link DownloadService}.
 */
public final class DownloadService$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private DownloadService obj;

  public  void setListener(Object obj) {
    this.obj = (DownloadService) obj;
  }

  public void onTaskComplete(DownloadTask task) {
      obj.taskComplete(task);
  }
}
