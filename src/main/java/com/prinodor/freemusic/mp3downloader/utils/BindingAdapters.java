/*
 * Static helpers that set view visibility from a boolean and load remote images into ImageViews
 * through Picasso's shared instance; one loadImage overload applies placeholder and error
 * drawables, the other crops to a centered square and blurs.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class BindingAdapters {

    /**
     * INVISIBLE keeps the view's layout space, while showHide below uses GONE, which removes it
     * from layout.
     */
    public static void showOrNot(View view, boolean showWhen) {
        view.setVisibility(showWhen ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 显示或隐藏控件
     *
     * @param view
     * @param show
     */
    public static void showHide(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 加载网络图片
     *
     * @param iv
     * @param url
     */
    public static void loadImage(ImageView iv, String url, Drawable placeholder, Drawable error) {
        // A null placeholder or error becomes a transparent drawable, so both Picasso calls below
        // always get one.
        if (placeholder == null) {
            placeholder = new ColorDrawable(Color.TRANSPARENT);
        }
        if (error == null) {
            error = new ColorDrawable(Color.TRANSPARENT);
        }
        Picasso.get().load(url)
                .placeholder(placeholder)
                .error(error)
                .into(iv);
    }

    /**
     * 加载网络图片
     *
     * @param iv
     * @param url
     */
    public static void loadImage(ImageView iv, String url) {
        Picasso.get().load(url).transform(new BlurTransformation()).into(iv);
    }

}
