/*
 * Pages a fixed list of prebuilt views with a title for each page, and each view is its own page
 * key. instantiateItem adds the view to the container and returns it, and destroyItem removes it.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class TitleTabPageAdapter extends PagerAdapter {

    private List<View> views;
    private List<String> titleList;

    public TitleTabPageAdapter(List<View> views, List<String> titleList) {
        this.views = views;
        this.titleList = titleList;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The identity comparison matches the key returned by instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(views.get(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Unlike getCount, this has no null check, so the title list must be non-null and have an
        // entry for every view position.
        return titleList.get(position);
    }
}
