/*
 * Gives each tab of a TabLayout a custom icon-and-text view and animates tabs between a dimmed,
 * smaller unselected look and a full-size selected look. setCustomTab installs the views from
 * createTabView in their unselected state. It then registers a listener that runs startAnimation
 * on selection changes and animates the starting tab into the selected look. The constants hold
 * the paired start and end values that both createTabView and startAnimation use.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;

import java.util.List;
import java.util.Objects;

/**
 * 图标文字TabLayout工具类
 */
public class ImageTextTabLayoutUtils {
    /**
     * Duration in milliseconds; sizes are in sp, since the one-argument TextView.setTextSize takes
     * sp.
     */
    public static final long DURATION = 250;
    public static final float UNSELECT_SIZE = 12;
    public static final float SELECTED_SIZE = 14;
    public static final float UNSELECT_ALPHA = 0.35f;
    public static final float SELECTED_ALPHA = 1f;
    public static final float UNSELECT_SCALE = 0.8f;
    public static final float SELECTED_SCALE = 1.0f;

    /**
     * 设置自定义选项卡
     */
    public static void setCustomTab(Context context, TabLayout tabLayout, List<String> titles, List<Drawable> imageIds) {
        // Selects the first tab by default.
        setCustomTab(context, tabLayout, titles, imageIds, 0);
    }

    /**
     * 设置自定义选项卡
     */
    public static void setCustomTab(Context context, TabLayout tabLayout, List<String> titles, List<Drawable> imageIds, int selectedIndex) {
        for (int i = 0; i < titles.size(); i++) {
            // Each title index needs an existing tab and a drawable at the same index; a missing
            // tab makes requireNonNull throw a NullPointerException.
            Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(createTabView(context, titles.get(i), imageIds.get(i)));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                startAnimation(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                startAnimation(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The listener reacts only to later changes, so the starting tab is animated explicitly
        // from the unselected look built by createTabView.
        startAnimation(Objects.requireNonNull(tabLayout.getTabAt(selectedIndex)), true);
    }

    /**
     * 动画开始
     */
    private static void startAnimation(TabLayout.Tab tab, boolean selected) {
        final View customView = tab.getCustomView();
        // Tabs without a custom view are left alone.
        if (customView == null) {
            return;
        }

        final TextView textView = customView.findViewById(R.id.textView);
        final ImageView imageView = customView.findViewById(R.id.imageView);
        // Both colours are read from the theme on each call, so a theme change shows up in the
        // next animation.
        int selectedColor = ColorUtils.getColorByAttributeId(BasicApp.getInstance().getThemeContext(), R.attr.my_primary_color);
        int unselectedColor = ColorUtils.getColorByAttributeId(BasicApp.getInstance().getThemeContext(), R.attr.my_title_color);

        ValueAnimator sizeAnimator;
        ValueAnimator alphaAnimator;
        ValueAnimator scaleAnimator;
        ValueAnimator colorAnimator;
        // Selecting runs each value from its unselected to its selected end, for example text size
        // 12 to 14, alpha 0.35 to 1 and icon scale 0.8 to 1; unselecting runs the same pairs
        // backwards.
        if (selected) {
            sizeAnimator = ValueAnimator.ofFloat(UNSELECT_SIZE, SELECTED_SIZE);
            alphaAnimator = ValueAnimator.ofFloat(UNSELECT_ALPHA, SELECTED_ALPHA);
            scaleAnimator = ValueAnimator.ofFloat(UNSELECT_SCALE, SELECTED_SCALE);
            colorAnimator = ValueAnimator.ofArgb(unselectedColor, selectedColor);
        } else {
            sizeAnimator = ValueAnimator.ofFloat(SELECTED_SIZE, UNSELECT_SIZE);
            alphaAnimator = ValueAnimator.ofFloat(SELECTED_ALPHA, UNSELECT_ALPHA);
            scaleAnimator = ValueAnimator.ofFloat(SELECTED_SCALE, UNSELECT_SCALE);
            colorAnimator = ValueAnimator.ofArgb(selectedColor, unselectedColor);
        }

        sizeAnimator.addUpdateListener(valueAnimator -> textView.setTextSize((float) valueAnimator.getAnimatedValue()));
        alphaAnimator.addUpdateListener(valueAnimator -> {
            textView.setAlpha((float) valueAnimator.getAnimatedValue());
            imageView.setAlpha((float) valueAnimator.getAnimatedValue());
        });
        scaleAnimator.addUpdateListener(valueAnimator -> {
            imageView.setScaleX((float) valueAnimator.getAnimatedValue());
            imageView.setScaleY((float) valueAnimator.getAnimatedValue());
        });
        colorAnimator.addUpdateListener(valueAnimator -> {
            // The icon is tinted with the same animated colour as the text.
            imageView.setColorFilter((int) valueAnimator.getAnimatedValue());
            textView.setTextColor((int) valueAnimator.getAnimatedValue());
        });

        AnimatorSet animSet = new AnimatorSet();
        // All four animators share one decelerating interpolator and the 250 ms duration, so they
        // finish together.
        animSet.playTogether(sizeAnimator, alphaAnimator, scaleAnimator, colorAnimator);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setDuration(DURATION).start();
    }

    /**
     * 创建标签视图
     */
    private static View createTabView(Context context, String title, Drawable icon) {
        // 初始化视图和设置文本和标题样式
        final View root = View.inflate(context, R.layout.tab_item_view, null);
        final ImageView imageView = root.findViewById(R.id.imageView);
        imageView.setImageDrawable(icon);
        // The view starts at exactly the unselected values that startAnimation begins from, so the
        // first animation does not jump.
        imageView.setAlpha(UNSELECT_ALPHA);
        imageView.setScaleX(UNSELECT_SCALE);
        imageView.setScaleY(UNSELECT_SCALE);

        final TextView textView = root.findViewById(R.id.textView);
        textView.setText(title);
        textView.setTextSize(UNSELECT_SIZE);
        textView.setTextColor(ColorUtils.getColorByAttributeId(context, R.attr.my_title_color));
        textView.setAlpha(UNSELECT_ALPHA);

        return root;
    }
}
