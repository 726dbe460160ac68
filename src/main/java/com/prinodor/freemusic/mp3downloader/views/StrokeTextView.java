package com.prinodor.freemusic.mp3downloader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView whose text has an outline, so that it stays readable over a cover picture. The text is
 * drawn twice: first stroked in STROKE_COLOR, STROKE_WIDTH_DP wide (half of it shows outside the
 * glyphs), then filled in the text colour on top.
 */
public class StrokeTextView extends AppCompatTextView {

    private static final int STROKE_COLOR = Color.parseColor("#66000000");
    private static final float STROKE_WIDTH_DP = 2f;

    private final PorterDuffColorFilter mStrokeColorFilter =
            new PorterDuffColorFilter(STROKE_COLOR, PorterDuff.Mode.SRC_IN);
    private final float mStrokeWidth;

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrokeWidth = STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // TextView sets the paint colour itself while drawing, so the outline colour is applied
        // through a colour filter instead.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mStrokeWidth);
        paint.setColorFilter(mStrokeColorFilter);
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColorFilter(null);
        super.onDraw(canvas);
    }
}
