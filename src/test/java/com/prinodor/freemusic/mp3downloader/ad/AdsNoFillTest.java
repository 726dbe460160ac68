/*
 * Exercises the ad placements when every load fails: the splash and main interstitials, the
 * local-music banner, search native ads and the rewarded-video dialogs, plus the 6-hour ad-free
 * window. Tests build activities with Robolectric, then move the main looper's clock with idle so
 * the SDK's delayed onError callbacks and the app's retry timers run. Private state such as retry
 * counters is read by reflection through field. Outcomes are checked through toasts, the latest
 * AlertDialog, broadcast actions recorded by the shadow application, prefs and the EventBus
 * messages collected by Messages. Static flags on MainActivity and BaseActivity persist between
 * tests, so noAdYet resets them before each one.
 */
package com.prinodor.freemusic.mp3downloader.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.AppTestBase;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.BaseActivity;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.activities.SearchActivity;
import com.prinodor.freemusic.mp3downloader.activities.SplashActivity;
import com.prinodor.freemusic.mp3downloader.adapters.OnlineMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.fragments.SearchResultFragment;
import com.prinodor.freemusic.mp3downloader.fragments.UserFragment;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Ads with the served Audience Network SDK, which gets no fill here: its implementation is the DEX
 * file audience_network.dex, which the JVM cannot load, so the SDK's own fallback answers every load
 * with onError (500 ms later on the main looper). These are the failure paths: nothing
 * shown, retries, toasts and dismissals, and no reward.
 */
public class AdsNoFillTest extends AppTestBase {
    /**
     * One hour in milliseconds (3,600,000); 6 * HOUR is the ad-free window.
     */
    private static final long HOUR = 3600_000L;

    @Before
    public void noAdYet() {
        MainActivity.sLastShowAdTime = -1;
        MainActivity.sIsAdOpened = false;
        // A reward dialog flag left set by an earlier test could change what the next test shows.
        BaseActivity.sIsShowRewardDialog = false;
    }

    /** Runs the main looper's clock forward, so the SDK's delayed callbacks arrive. */
    private static void idle(long ms) {
        // Advances the looper clock and runs every task that falls due within ms, including the
        // SDK's 500 ms error posts.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The remote config as the splash sets it, held for the next 24 h. */
    private static void config(boolean downloadable) {
        AppConfig config = new AppConfig();
        config.setDownloadable(downloadable);
        app().setAppConfig(config);
        // A last request time of now marks the config as fresh, so DownloadPermissionUtils does
        // not replace it from the server during the test.
        DownloadPermissionUtils.lastRequestConfigTime = System.currentTimeMillis();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself; a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // The cast is unchecked; a wrong T fails with ClassCastException where the caller uses the
        // value.
        return (T) f.get(owner);
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Only fragments directly in the activity's support manager are searched, not child
        // fragments; the first match wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list of the music tab of the search results. */
    private static RecyclerView musicResults(FragmentActivity search) {
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            // Several result tabs can use SearchResultFragment, so the adapter type picks out the
            // music list.
            RecyclerView list = f instanceof SearchResultFragment ? f.getView().findViewById(R.id.recyclerView) : null;
            if (list != null && list.getAdapter() instanceof OnlineMusicItemAdapter) {
                return list;
            }
        }
        throw new AssertionError("no music results");
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // The shadow application records every broadcast sent in this test, in order; only their
        // actions are kept.
        for (Intent i : Shadows.shadowOf(app()).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    /** Records the app's EventBus messages. */
    public static class Messages {
        /**
         * Filled by onEvent on whatever thread EventBus posts from; tests register the instance
         * before the action and unregister it at the end.
         */
        public final List<String> seen = new ArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            seen.add(event.getMsg());
        }
    }

    /** The splash's interstitial never loads, so the 3 s timer enters the main screen with no ad. */
    @Test
    public void splashInterstitialWithoutFillEntersMainScreen() {
        grantStorage();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the first started intent of any activity.
        waitFor(() -> (next[0] = Shadows.shadowOf(splash).getNextStartedActivity()) != null);

        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // No second activity was started, so the timer entered the main screen only once.
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
        assertEquals(-1, MainActivity.sLastShowAdTime);
    }

    /** The main interstitial's error retries the load once; onStart then has nothing to show. */
    @Test
    public void mainInterstitialWithoutFillRetriesOnceAndShowsNothing() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Three seconds cover the first load's error and the retry's error; a count of 1 means
        // exactly one retry.
        idle(3000);
        assertEquals(1, (int) field(controller.get(), "mRetryCount"));

        // A full background and foreground cycle makes onStart run again, where a loaded
        // interstitial would be shown.
        controller.pause().stop().restart().start().resume();
        idle(1000);
        assertFalse(MainActivity.sIsAdOpened);
        assertEquals(-1, MainActivity.sLastShowAdTime);
        assertFalse(broadcasts().contains("msg_ad_opened"));
    }

    /** The banner of the local-music screen retries three times and leaves the placeholder empty. */
    @Test
    public void bannerWithoutFillRetriesThreeTimesAndStaysEmpty() throws Exception {
        config(true);
        grantStorage();
        Intent intent = new Intent(app(), CommonActivity.class).putExtra("key_activity_type", 4);
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        // Five seconds let the first load and the retries fail; a count of 3 means three retries.
        idle(5000);

        BannerAd banner = field(screen, "mBannerAd");
        assertEquals(3, (int) field(banner, "mRetryCount"));
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.adPlaceholder)).getChildCount());
    }

    /** A search asks for five native ads; none loads, so no change is posted and the slots stay unbound. */
    @Test
    public void searchNativeAdsWithoutFillLeaveSlotsUnbound() {
        Messages messages = new Messages();
        EventBus.getDefault().register(messages);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.et_search);
        field.setText("bright harbor");
        // The IME search action starts the search as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        RecyclerView list = musicResults(search);
        // More than six items ensures position 5 exists; idle then lets the native ad errors
        // arrive.
        waitFor(() -> list.getAdapter().getItemCount() > 6);
        idle(1000);
        // Measures and lays out the list at a fixed 480 by 4000 size, so view holders down to
        // position 5 are created and can be looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        assertTrue(NativeAdvancedAd.getInstance().getNativeAdList().isEmpty());
        assertFalse(messages.seen.contains("native_advanced_ad_changed"));
        // Position 5 is expected to hold a native ad row; an unbound one has an empty AdChoices
        // container.
        View slot = list.findViewHolderForAdapterPosition(5).itemView;
        assertEquals(0, ((ViewGroup) slot.findViewById(R.id.ad_choices_container)).getChildCount());
        EventBus.getDefault().unregister(messages);
    }

    /** "Watch now" for no ads; the load fails, so a toast shows, the dialog closes and ads stay. */
    @Test
    public void removeAdVideoWithoutFillToastsAndGrantsNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The remove-ad link in UserFragment opens the reward dialog read below.
        fragment(main, UserFragment.class).getView().findViewById(R.id.btn_remove_ad_link).performClick();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Set as soon as the load starts; after the error it must be false again.
        assertTrue(MainActivity.sIsAdOpened);
        idle(1000);

        assertFalse(dialog.isShowing());
        assertEquals(main.getString(R.string.msg_ad_load_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.sIsAdOpened);
        assertTrue(broadcasts().contains("msg_ad_closed"));
        // No reward time was stored, so removeAd stays false.
        assertEquals(0L, PrefsUtils.getLong("key_remove_ad_time", 0));
        assertFalse(AdUtils.removeAd());
    }

    /** "Watch now" for more downloads; the load fails, so the quota and its row stay as they were. */
    @Test
    public void moreDownloadsVideoWithoutFillKeepsQuota() {
        config(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View user = fragment(main, UserFragment.class).getView();
        // Written after setup so the quota is 1 whatever the screen stored while starting.
        PrefsUtils.putInt("key_free_download_count", 1);
        Messages messages = new Messages();
        EventBus.getDefault().register(messages);

        View link = user.findViewById(R.id.btn_download_count_link);
        // Visible because the config set above allows downloads.
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        AlertDialog dialog = latestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);

        assertFalse(dialog.isShowing());
        assertEquals(main.getString(R.string.msg_ad_load_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, PrefsUtils.getInt("key_free_download_count", -1));
        assertFalse(messages.seen.contains("free_download_count_refresh"));
        EventBus.getDefault().unregister(messages);
    }

    /** With no free download left, a download offers the video instead; without fill the quota stays 0. */
    @Test
    public void downloadWithNoQuotaOffersVideoAndStaysBlocked() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadUtils.updateFreeDownloadCount();
        PrefsUtils.putInt("key_free_download_count", 0);

        // Only the id and title are filled; the other fields are left empty.
        DownloadUtils.downloadWithCount(activity, new OnlineMusicVO("", "trk00000001", "Morning Light", "", ""));
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        // The message names the default daily quota through the string's format argument.
        assertEquals(String.format(activity.getString(R.string.msg_reward_download_no_free_count),
                DownloadUtils.getDefaultFreeDownloadCount()), message.getText().toString());
        // No button is pressed: the dialog's video load fails on its own within this second.
        idle(1000);

        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.msg_ad_load_failed), ShadowToast.getTextOfLatestToast());
        // Still 0, so the failed video granted no download.
        assertEquals(0, DownloadUtils.updateFreeDownloadCount());
    }

    /** Closing the video dialog ("No thanks") also ends its EventBus subscription. */
    @Test
    public void rewardDialogUnsubscribesWhenClosed() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RewardedAdDialog builder = new RewardedAdDialog(activity, RewardedAdDialog.Type.REMOVE_AD);
        AlertDialog dialog = builder.show();
        // Runs work posted during show before the subscription is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(EventBus.getDefault().isRegistered(builder));

        // The negative button is "No thanks".
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(EventBus.getDefault().isRegistered(builder));
    }

    /** The ad-free window lasts 6 h from the reward; inside it no banner is requested and ad slots collapse. */
    @Test
    public void removeAdWindowLastsSixHoursAndKeepsBannerAway() throws Exception {
        long now = System.currentTimeMillis();
        // Exactly 6 h ago counts as expired; one minute less than 6 h ago is still inside the
        // window.
        PrefsUtils.putLong("key_remove_ad_time", now - 6 * HOUR);
        assertFalse(AdUtils.removeAd());
        PrefsUtils.putLong("key_remove_ad_time", now - 6 * HOUR + 60_000);
        assertTrue(AdUtils.removeAd());

        config(true);
        grantStorage();
        Intent intent = new Intent(app(), CommonActivity.class).putExtra("key_activity_type", 4);
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        BannerAd banner = field(screen, "mBannerAd");
        assertNotNull(banner);
        // A null mAdView means the banner never requested an ad.
        assertNull(field(banner, "mAdView"));
        OnlineMusicItemAdapter results = new OnlineMusicItemAdapter(screen, true, true);
        // Creates the holder for the view type at position 5, the ad slot; a height of 0 collapses
        // it.
        View slot = results.onCreateViewHolder(new FrameLayout(screen), results.getItemViewType(5)).itemView;
        assertEquals(0, slot.findViewById(R.id.nativeAdView).getLayoutParams().height);
    }
}
