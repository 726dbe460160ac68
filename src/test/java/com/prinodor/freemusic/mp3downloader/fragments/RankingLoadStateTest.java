/*
 * Tests how the ranking screen's loading spinner, retry view and list track its request. The
 * app.server system property is first pointed at a local socket that never replies, then that
 * socket is closed so the request fails. The property is then restored and retry is tapped. An
 * @After hook restores the property in case a test stops midway.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.AppTestBase;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentRankingBinding;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.net.ServerSocket;

/** The ranking screen's spinner, retry view and list follow its view model's isLoading and isError. */
public class RankingLoadStateTest extends AppTestBase {

    @After
    public void serverBack() {
        // The test points app.server elsewhere; restoring it keeps later tests on the test server.
        System.setProperty("app.server", server.getBaseUrl());
    }

    /** Opened as HomePageAdapter opens it: CommonActivity type 13. */
    private static CommonActivity openRanking() {
        // Launches through NavigationHelper from a plain activity, then builds CommonActivity from
        // the intent that call started.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationHelper.openCommonActivity(from, 13);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    @Test
    public void spinnerWhileLoadingRetryOnErrorListOnRetry() throws Exception {
        FragmentRankingBinding b;
        // A server that takes the connection and never answers: the request stays in flight.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("app.server", "http://127.0.0.1:" + silent.getLocalPort());
            CommonActivity activity = openRanking();
            RankingFragment fragment = (RankingFragment) activity.getSupportFragmentManager()
                    .getFragments().stream().filter(f -> f instanceof RankingFragment).findFirst().get();
            // The fragment's binding exposes the spinner, retry view and list checked below.
            b = DataBindingUtil.getBinding(fragment.getView());
            waitFor(() -> shown(b.aviLoading));
            assertEquals(View.GONE, b.retry.getVisibility());
        }
        // Now the port is closed: the request fails.
        RecyclerView list = b.recyclerView;
        // Leaving the try block closed the socket, so the pending request now fails: retry must
        // show, the spinner hide and the list stay empty.
        waitFor(() -> shown(b.retry) && !shown(b.aviLoading));
        assertEquals(0, list.getAdapter().getItemCount());

        // With the real server restored, retry must fill the list and hide both the spinner and
        // the retry view.
        System.setProperty("app.server", server.getBaseUrl());
        b.retry.performClick();
        waitFor(() -> list.getAdapter().getItemCount() > 0 && !shown(b.aviLoading));
        assertEquals(View.GONE, b.retry.getVisibility());
    }
}
