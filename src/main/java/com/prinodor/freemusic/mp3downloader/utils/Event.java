/*
 * Wraps a non-null value that getContentIfNotHandled hands out only once, returning null on every
 * later call; hasBeenHandled reports whether that first read happened.
 */
package com.prinodor.freemusic.mp3downloader.utils;

/**
 * 事件类
 */
public class Event<T> {
    // 是否被处理
    private boolean hasBeenHandled = false;

    // 内容
    private T mContent;

    public Event(T content) {
        if (content == null) {
            throw new IllegalArgumentException(
                    "null values in Event are not allowed.");
        }

        mContent = content;
    }

    public T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        } else {
            hasBeenHandled = true;
            return mContent;
        }
    }

    public boolean hasBeenHandled() {
        return hasBeenHandled;
    }
}
