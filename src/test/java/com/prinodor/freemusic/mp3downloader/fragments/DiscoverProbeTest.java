package com.prinodor.freemusic.mp3downloader.fragments;

import android.view.View;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.AppTestBase;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSettings;

public class DiscoverProbeTest extends AppTestBase {
    @Test
    public void probe() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = startApp();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) System.out.println("PROBE frag " + f);
        FMFragment fm = null; HomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) { if (f instanceof FMFragment) fm = (FMFragment) f; if (f instanceof HomeFragment) home = (HomeFragment) f; }
        TabLayout tabs = fm.getView().findViewById(R.id.tabLayout);
        final FMFragment ffm = fm;
        waitFor(() -> ((TabLayout) ffm.getView().findViewById(R.id.tabLayout)).getTabCount() > 0);
        System.out.println("PROBE tabs " + tabs.getTabCount());
        waitFor(() -> ((android.widget.TextView) ffm.getView().findViewById(R.id.title)).getText().length() > 0);
        System.out.println("PROBE title " + ((android.widget.TextView) fm.getView().findViewById(R.id.title)).getText());
        RecyclerView rv = home.getView().findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() > 7);
        System.out.println("PROBE home items " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
        tabs.getTabAt(1).select();
        Intent svc = null;
        waitFor(() -> Shadows.shadowOf(app()).peekNextStartedService() != null);
        System.out.println("PROBE svc " + Shadows.shadowOf(app()).getNextStartedService());
    }
}
