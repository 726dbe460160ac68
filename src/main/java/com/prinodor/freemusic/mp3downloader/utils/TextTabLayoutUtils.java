/*
 * Puts custom text views into a TabLayout's tabs and animates their text size and alpha as the
 * selection changes. setCustomTab inflates one view per title, registers a selection listener that
 * calls startAnimation, and then animates the initially selected tab. Tabs must already exist in
 * the TabLayout before this is called.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.R;

import java.util.List;
import java.util.Objects;

public class TextTabLayoutUtils {

    /**
     * Text sizes are passed to setTextSize, so they are in scaled pixels; selected tabs grow from
     * 14 to 16.
     */
    public static final float SELECTED_SIZE = 16;

    public static final float UNSELECT_SIZE = 14;

    /**
     * Animation length in milliseconds, shared by the size and alpha animators.
     */
    public static final long DURATION = 250;

    public static final float UNSELECT_ALPHA = 0.35f;

    public static final float SELECTED_ALPHA = 1.0f;

    public static void setCustomTab(Context context, TabLayout tabLayout, List<String> titles) {
        setCustomTab(context, tabLayout, titles, 0);
    }

    public static void setCustomTab(Context context, TabLayout tabLayout, List<String> titles, int selectedId) {
        for (int i = 0; i < titles.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // The tabs must already be added, because requireNonNull throws if there are fewer
            // tabs than titles.
            Objects.requireNonNull(tab).setCustomView(createTabView(context, titles.get(i)));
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
            public void onTabReselected(TabLayout.Tab tab) {}
        });
        // The listener fires only on later selection changes, so the starting tab is animated
        // directly to look selected. An index without a tab throws here.
        TabLayout.Tab tab = tabLayout.getTabAt(selectedId);
        Objects.requireNonNull(tab);
        startAnimation(tab, true);
    }

    /**
     * Builds an animation from the unselected to the selected size and alpha, or the reverse when
     * isSelect is false, and plays both together for DURATION with deceleration. A tab without a
     * custom view is skipped.
     */
    private static void startAnimation(TabLayout.Tab tab, boolean isSelect) {
        View view = tab.getCustomView();
        if (null == view) return;
        TextView textView = view.findViewById(R.id.textView);
        ValueAnimator sizeAnimator = ValueAnimator.ofFloat(UNSELECT_SIZE, SELECTED_SIZE);
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(UNSELECT_ALPHA, SELECTED_ALPHA);
        if (!isSelect) {
            sizeAnimator = ValueAnimator.ofFloat(SELECTED_SIZE, UNSELECT_SIZE);
            alphaAnimator = ValueAnimator.ofFloat(SELECTED_ALPHA, UNSELECT_ALPHA);
        }
        // ofFloat animators yield boxed Float values, hence the casts.
        sizeAnimator.addUpdateListener(animation -> textView.setTextSize((Float) animation.getAnimatedValue()));
        alphaAnimator.addUpdateListener(animation -> textView.setAlpha((Float) animation.getAnimatedValue()));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(sizeAnimator, alphaAnimator);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(DURATION).start();
    }

    /**
     * Inflates tab_item_view, hides its image, and starts the text in the unselected state, 14 sp
     * at 0.35 alpha, so that the first animation begins from matching values. The text color comes
     * from the theme attribute my_main_tab_selected.
     */
    private static View createTabView(Context context, String text) {
        @SuppressLint("InflateParams") View view = View.inflate(context, R.layout.tab_item_view, null);
        view.findViewById(R.id.imageView).setVisibility(View.GONE);
        TextView tabText = view.findViewById(R.id.textView);
        tabText.setText(text);
        tabText.setTextSize(UNSELECT_SIZE);
        tabText.setTextColor(ColorUtils.getColorByAttributeId(context, R.attr.my_main_tab_selected));
        tabText.setAlpha(UNSELECT_ALPHA);
        return view;
    }
}
