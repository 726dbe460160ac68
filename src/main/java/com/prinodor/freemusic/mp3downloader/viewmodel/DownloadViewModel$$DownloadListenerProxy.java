/*
 * Forwards each download task event from the Aria scheduler to the matching package-private
 * callback on a DownloadViewModel. The events are completion, stop, cancel, progress, wait,
 * failure and start. setListener must be called with that view model before any event arrives,
 * since every callback dereferences the stored target.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

/**
 * Listener for the directly download
 */
public final class DownloadViewModel$$DownloadListenerProxy
    extends com.arialyy.aria.core.scheduler.AptNormalTaskListener<com.arialyy.aria.core.task.DownloadTask> {

  /**
   * Target of every forwarded call; it stays null until setListener runs.
   */
  private DownloadViewModel obj;

  //---------------------------------------- 完成提示 ----------------------------------------

  /**
   * 任务完成
   */
  @Override
  public void onTaskComplete(com.arialyy.aria.core.task.DownloadTask task) {
    obj.taskComplete(task);
  }

  //---------------------------------------- 停止提示 ----------------------------------------

  /**
   * 任务停止
   */
  @Override
  public void onTaskStop(com.arialyy.aria.core.task.DownloadTask task) {
    obj.taskStop(task);
  }

  /**
   * 取消任务
   */
  @Override
  public void onTaskCancel(com.arialyy.aria.core.task.DownloadTask task) {
    obj.taskCancel(task);
  }

  //---------------------------------------- 运行中 ----------------------------------------

  /**
   * 任务执行中
   */
  @Override
  public void onTaskRunning(com.arialyy.aria.core.task.DownloadTask task) {
    obj.running(task);
  }

  /**
   * 等待任务
   */
  @Override
  public void onWait(com.arialyy.aria.core.task.DownloadTask task) {
    obj.onWait(task);
  }

  //---------------------------------------- 错误提示 ----------------------------------------

  /**
   * 失败回调
   */
  @Override
  public void onTaskFail(com.arialyy.aria.core.task.DownloadTask task, java.lang.Exception e) {
    // The exception is not passed on, so taskFail sees only the task.
    obj.taskFail(task);
  }

  //---------------------------------------- 开始提示 ----------------------------------------

  /**
   * 任务开始
   */
  @Override
  public void onTaskStart(com.arialyy.aria.core.task.DownloadTask task) {
    obj.taskStart(task);
  }

  @Override
  public void setListener(Object target) {
    // A target that is not a DownloadViewModel makes this cast throw ClassCastException.
    obj = (DownloadViewModel) target;
  }
}
