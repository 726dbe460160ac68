/*
 * Resolves a theme attribute to a color int through the context's styled attributes, returning 0
 * when it holds no color.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.content.Context;
import android.content.res.TypedArray;

public class ColorUtils {

    public static int getColorByAttributeId(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        int color = array.getColor(0,0);
        array.recycle();
        return color;
    }
}
