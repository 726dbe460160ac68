package com.prinodor.freemusic.mp3downloader.my;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The default item animator; callers set its durations and change animations.
 */
public class MyDefaultItemAnimator extends DefaultItemAnimator {
}
