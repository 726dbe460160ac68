/*
 * Picasso Target with empty load-start and failure callbacks; because it is abstract, subclasses
 * must still implement onBitmapLoaded.
 */
package com.prinodor.freemusic.mp3downloader.my;

import android.graphics.drawable.Drawable;

import com.squareup.picasso.Target;

public abstract class MyPicassoTarget implements Target {
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

    }
}
