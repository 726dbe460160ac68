/*
 * Pages a fixed list of prebuilt views. instantiateItem adds the view at a position to the
 * container and returns that view as the page key, and destroyItem removes it again.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class TabPagerAdapter extends PagerAdapter {

    private List<View> mViewList;

    public TabPagerAdapter(List<View> views) {
        mViewList = views;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The identity check works because each page's key is its own view.
        return view == object;
    }

    @Override
    public int getCount() {
        return mViewList == null ? 0 : mViewList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(mViewList.get(position));
        return mViewList.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(mViewList.get(position));
    }

}
