/*
 * Watches the activity's root view and reports when the soft keyboard appears or disappears,
 * judged by how much the window's visible height changes. Callers use only the static setListener,
 * which builds an instance whose constructor registers a global-layout callback on the decor view.
 * Each layout pass compares the current visible frame height with the last stored height and calls
 * the listener when the change is large enough. The stored height is the only state shared between
 * passes.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示监听类
 * 监听全局视图变化，继而做出软键盘监听
 */
public class SoftKeyboardUtils {

    private View rootView;

    /**
     * Last visible window height in pixels; 0 means no layout pass has been measured yet, so the
     * first pass only records a baseline.
     */
    private int rootViewVisibleHeight;

    private OnSoftKeyboardChangeListener onSoftKeyboardChangeListener;

    private SoftKeyboardUtils(final Activity activity) {
        //获取rootView
        rootView = activity.getWindow().getDecorView();

        //获取rootView的布局监听，在视图树中的全局布局发生改变时进行相应的回调
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                rootView.getWindowVisibleDisplayFrame(r);

                int displayHeight = r.height();
                System.out.println("" + displayHeight);
                // 第一次进行赋值操作
                if (rootViewVisibleHeight == 0) {
                    // The first measurement becomes the baseline without any callback, so a
                    // keyboard already open at that moment is not reported.
                    rootViewVisibleHeight = displayHeight;
                    return;
                }
                // 高度相同，不进行赋值
                if (rootViewVisibleHeight == displayHeight) {
                    return;
                }

                // 根据比例和高度判断键盘的显示于隐藏
                double heightRatio = displayHeight / (1.0 * rootViewVisibleHeight);
                // A shrink to below 70% counts as the keyboard showing, and a growth to above 130%
                // as it hiding. For example, 1920 to 1100 gives a ratio of about 0.57, so
                // keyboardShow(820) is called. Ratios from 0.70 to 1.3 are ignored, and the
                // baseline is kept.
                if (heightRatio < 0.70) {
                    // 显示键盘，并且将可视高度重新赋值
                    if (onSoftKeyboardChangeListener != null) {
                        onSoftKeyboardChangeListener.keyboardShow(rootViewVisibleHeight - displayHeight);
                    }
                    // The baseline moves to the new height, so the next hide is measured against
                    // the shrunken frame: 1100 back to 1920 is a ratio of about 1.75, giving
                    // keyboardHide(820).
                    rootViewVisibleHeight = displayHeight;
                } else if (heightRatio > 1.3) {
                    // 隐藏键盘，并且将可视高度重新赋值
                    if (onSoftKeyboardChangeListener != null) {
                        onSoftKeyboardChangeListener.keyboardHide(displayHeight - rootViewVisibleHeight);
                    }
                    rootViewVisibleHeight = displayHeight;
                }
            }
        });
    }

    public interface OnSoftKeyboardChangeListener {
        //软键盘显示
        void keyboardShow(int keyboardHeight);
        //软键盘隐藏
        void keyboardHide(int rootInvisibilityHeight);
    }

    private void setOnSoftKeyboardChangeListener(OnSoftKeyboardChangeListener onSoftKeyboardChangeListener) {
        this.onSoftKeyboardChangeListener = onSoftKeyboardChangeListener;
    }

    /**
     * The instance stays reachable only through the layout listener it registered, and that
     * listener is never removed here. A callback that ran before the setter would find a null
     * listener and report nothing.
     */
    public static void setListener(Activity activity, OnSoftKeyboardChangeListener onSoftKeyboardChangeListener) {
        new SoftKeyboardUtils(activity).setOnSoftKeyboardChangeListener(onSoftKeyboardChangeListener);
    }
}
