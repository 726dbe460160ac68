package com.prinodor.freemusic.mp3downloader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the floating player window (layout floating_player). FloatingPlayerService adds it to
 * the WindowManager and moves, resizes and recolours it.
 */
public class FloatingWindowView extends RelativeLayout {

    public FloatingWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
