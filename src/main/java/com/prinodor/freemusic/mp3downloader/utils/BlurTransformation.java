package com.prinodor.freemusic.mp3downloader.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import io.alterac.blurkit.BlurKit;

/**
 * Picasso transformation that centre-crops to a square and then blurs with BlurKit. The default
 * radius is 5.
 */
public class BlurTransformation implements Transformation {

    private int mRadius = 5;

    public BlurTransformation() {
        super();
    }

    public BlurTransformation(int radius) {
        super();
        mRadius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        try {
            //裁剪bitmap为正方形
            Bitmap result;
            int width = source.getWidth();
            int height = source.getHeight();
            // Crop the longer side around the centre. For example, 400x300 starts at x offset 50
            // and keeps 300x300.
            if (width >= height) {
                result = Bitmap.createBitmap(source, (width - height) / 2, 0, height, height);
            } else {
                result = Bitmap.createBitmap(source, 0, (height - width) / 2, width, width);
            }
            result = BlurKit.getInstance().blur(result, mRadius);
            // Picasso expects the source to be recycled when a different bitmap is returned.
            // createBitmap or blur may return the source itself, which must stay alive. Recycling
            // only after the blur leaves the source alive for the catch below.
            if (result != source) {
                if (!source.isRecycled()) {
                    source.recycle();
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return source;
        }
    }

    public void setRadius(int radius) {
        mRadius = radius;
    }

    public int getRadius() {
        return mRadius;
    }

    @Override
    public String key() {
        return "blur" + mRadius;
    }
}
