package com.prinodor.freemusic.mp3downloader.my;

import com.google.android.material.tabs.TabLayout;

/**
 * OnTabSelectedListener with empty callbacks, so a subclass overrides only the ones it needs.
 */
public class MyOnTabSelectedListener implements TabLayout.OnTabSelectedListener {
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
