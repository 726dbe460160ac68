/*
 * Completable observer that ignores completion and prints the stack trace of any error, so
 * fire-and-forget tasks need no handlers of their own.
 */
package com.prinodor.freemusic.mp3downloader.my;

import io.reactivex.observers.DisposableCompletableObserver;

public class MyDisposableCompletableObserver extends DisposableCompletableObserver {
    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }
}
