/*
 * Shows short or long toasts anchored to the bottom of the screen and lifted by a fifth of the
 * display height.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    /**
     * int duration: Displayed short or Long time
     * @param context the context
     * @param msg the String message
     */

    public static void showShortToast(Context context, String msg){
        // The offset is 20% of the screen height in pixels; on a 2000-pixel-tall display, the
        // toast sits 400 pixels above the bottom edge.
        int yOffset = (int) (DisplayUtils.getDisplayMetrics(context).heightPixels * 0.2);
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, yOffset);
        toast.show();
    }
    public static void showLongToast(Context context, String msg){
        int yOffset = (int) (DisplayUtils.getDisplayMetrics(context).heightPixels * 0.2);
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, yOffset);
        toast.show();
    }
}
