/*
 * Single observer that discards the success value and prints the stack trace of any error;
 * subclasses override what they need.
 */
package com.prinodor.freemusic.mp3downloader.my;

import io.reactivex.observers.DisposableSingleObserver;

public class MyDisposableSingleObserver<T> extends DisposableSingleObserver<T> {
    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }
}
