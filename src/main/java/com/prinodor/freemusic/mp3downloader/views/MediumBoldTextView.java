package com.prinodor.freemusic.mp3downloader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView drawn between normal and bold weight: the glyphs are filled and also stroked with a
 * thin line, 1/40 of the text size (1.2 px for 48 px text).
 */
public class MediumBoldTextView extends AppCompatTextView {

    public MediumBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(getTextSize() / 40f);
        super.onDraw(canvas);
    }
}
