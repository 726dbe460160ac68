/*
 * Loops a fixed list of views in a ViewPager. It reports an effectively endless page count and
 * maps each page position onto the list by remainder.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class SlideshowPagerAdapter extends PagerAdapter
{

    private List<View> mViewList;

    public SlideshowPagerAdapter(List<View> viewList)
    {
        this.mViewList = viewList;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        // The position modulo the list size picks the view: with 3 views, page 7 shows view 1. The
        // list must not be empty, or the remainder divides by zero.
        View view = mViewList.get(position%mViewList.size());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object)
    {
        container.removeView(mViewList.get(position%mViewList.size()));
    }

    @Override
    public int getCount()
    {
        // A page count of Integer.MAX_VALUE lets the user keep swiping without reaching an end in
        // practice.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
    {
        // instantiateItem returns the view itself as the page key, so an identity check matches
        // them.
        return view == object;
    }
}
