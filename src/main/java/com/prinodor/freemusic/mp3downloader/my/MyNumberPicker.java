/*
 * NumberPicker that takes its text and divider color from the app's theme. Each addView overload
 * hands the new child to updateView, which tints EditText children and resets the selection
 * divider. The divider is private to NumberPicker, so setDividerColor replaces it through
 * reflection. If that fails it only logs the error, and the picker keeps its current divider.
 */
package com.prinodor.freemusic.mp3downloader.my;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.utils.ColorUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MyNumberPicker extends NumberPicker {
    public MyNumberPicker(Context context) {
        super(context);
    }

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyNumberPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        super.addFocusables(views, direction, focusableMode);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        updateView(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        updateView(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        updateView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    /**
     * Runs after every addView overload. The color comes from the my_title_color attribute
     * resolved against BasicApp's theme context, not this view's own context, so it follows that
     * context's theme.
     */
    private void updateView(View view) {
        if (view instanceof EditText) {
            ((EditText) view).setTextColor(ColorUtils.getColorByAttributeId(BasicApp.getInstance().getThemeContext(), R.attr.my_title_color));
        }
        // The divider is set for every added child, not just the EditText, so it is replaced again
        // each time a view is added.
        setDividerColor(ColorUtils.getColorByAttributeId(BasicApp.getInstance().getThemeContext(), R.attr.my_title_color));
    }

    /**
     * This is hacky and likely to fail with library updates!
     */
    public void setDividerColor(int color) {
        try {
            // getDeclaredField on NumberPicker.class finds the field declared in NumberPicker
            // itself, which this subclass cannot reach directly.
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(this, new ColorDrawable(color));
        } catch (Exception e) {
            // A missing field or denied access ends up here, and the existing divider drawable
            // stays.
            e.printStackTrace();
        }
    }
}
