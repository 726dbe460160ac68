/*
 * Backs a fragment pager with two lists read by index: position n shows fragment n under title n.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TitleTabFragmentAdapter extends FragmentPagerAdapter {

    private List<String> titleList;

    private List<Fragment> fragments;

    public TitleTabFragmentAdapter(@NonNull FragmentManager fm, List<String> titleList, List<Fragment> fragments) {
        super(fm);
        this.titleList = titleList;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // Only the fragment list sets the page count, so the title list must hold at least as many
        // entries, or getPageTitle throws for the extra positions.
        return fragments != null ? fragments.size() : 0;
    }

    @Nullable
    @Override
    public Fragment getItem(int position) {
        return fragments != null ? fragments.get(position) : null;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A null title list gives every page an empty title.
        return titleList != null ? titleList.get(position) : "";
    }
}
