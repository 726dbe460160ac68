/*
 * Keeps an AppBarLayout from reacting to scrolling or touch. It refuses every nested scroll the
 * CoordinatorLayout offers and reports every touch event as unhandled, so the bar stays where
 * layout put it.
 */
package com.prinodor.freemusic.mp3downloader.my;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class DisableAppBarLayoutBehavior extends AppBarLayout.Behavior {
    public DisableAppBarLayoutBehavior() {
        super();
    }

    public DisableAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Returning false declines the nested scroll, so the later scroll callbacks never reach
        // this behavior.
        return false;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return false;
    }
}
