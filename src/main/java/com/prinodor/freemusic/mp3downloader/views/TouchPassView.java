package com.prinodor.freemusic.mp3downloader.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.prinodor.freemusic.mp3downloader.interfaces.FP;

/**
 * An image over the player that lets touches through: a single tap reaches the view beneath, and
 * a second tap close to the first and soon after it runs the double-click callback and is kept by
 * this view. It must stay VISIBLE (FloatingPlayerService fades it through alpha only) to get
 * touches.
 */
public class TouchPassView extends ImageView {

    private FP.IAction mOnDoubleClick;
    private long mLastDownTime;
    private float mLastDownX, mLastDownY;

    public TouchPassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDoubleClick(FP.IAction onDoubleClick) {
        mOnDoubleClick = onDoubleClick;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // Only a double tap's second gesture gets here; it is consumed until it ends.
            return true;
        }
        long downTime = event.getEventTime();
        int slop = ViewConfiguration.get(getContext()).getScaledDoubleTapSlop();
        boolean isDoubleTap = mLastDownTime != 0
                // From down to down: the double-tap gap plus the first tap's own press time,
                // whose end this view does not see.
                && downTime - mLastDownTime <= ViewConfiguration.getDoubleTapTimeout() + ViewConfiguration.getTapTimeout()
                && Math.abs(event.getX() - mLastDownX) <= slop
                && Math.abs(event.getY() - mLastDownY) <= slop;
        if (isDoubleTap) {
            mLastDownTime = 0;
            if (mOnDoubleClick != null) {
                mOnDoubleClick.invoke();
            }
            return true;
        }
        mLastDownTime = downTime;
        mLastDownX = event.getX();
        mLastDownY = event.getY();
        // Not consumed, so the parent hands this gesture to the view beneath.
        return false;
    }
}
