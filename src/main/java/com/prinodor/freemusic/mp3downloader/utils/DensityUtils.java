package com.prinodor.freemusic.mp3downloader.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * Converts dp to px with the screen density, rounded to the nearest pixel. At density 3,
     * 20 dp gives 60 px.
     */
    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
