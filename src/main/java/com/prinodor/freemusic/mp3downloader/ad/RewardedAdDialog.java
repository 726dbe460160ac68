/*
 * Offers a rewarded video in exchange for more free downloads or a spell without ads, depending on
 * the Type given. The constructor sets the title and message, builds the dialog and starts loading
 * the video at once. Tapping Watch now shows the video if it is ready; otherwise it sets isShowAd
 * so that onAdLoaded shows it. When the video closes, isAdCompleted decides between granting the
 * reward and showing a failure toast. Every exit then dismisses the dialog, which clears
 * MainActivity's ad-opened flag, broadcasts that the ad closed and destroys the video.
 */
package com.prinodor.freemusic.mp3downloader.ad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseAlertDialogBuilder;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class RewardedAdDialog extends BaseAlertDialogBuilder {
    /**
     * Created in the constructor and loading from then on; destroyed and set to null when the
     * dialog is dismissed.
     */
    private RewardedVideoAd mRewardedVideoAd;
    private Type mType;
    /**
     * Set only by onRewardedVideoCompleted and read when the video closes, so closing it before
     * the end leaves this false and grants no reward.
     */
    private boolean isAdCompleted;
    /**
     * Set when Watch now is tapped before the video has loaded, so onAdLoaded shows it as soon as
     * it arrives instead of waiting for a second tap.
     */
    private boolean isShowAd;

    public RewardedAdDialog(Context context, Type type) {
        super(context);
        this.mType = type;

        switch (type) {
            case GET_MORE_FREE_COUNT:
                setTitle(R.string.add_5_download_count);
                // The message embeds the default free download count, the same value
                // increaseFreeDownloadCount later uses as its cap.
                setMessage(String.format(mContext.getString(R.string.msg_reward_download), DownloadUtils.getDefaultFreeDownloadCount()));
                break;
            case NO_FREE_COUNT:
                setTitle(R.string.add_5_download_count);
                setMessage(String.format(mContext.getString(R.string.msg_reward_download_no_free_count), DownloadUtils.getDefaultFreeDownloadCount()));
                break;
            case REMOVE_AD:
                setTitle(R.string.remove_ad);
                setMessage(R.string.msg_remove_ad);
                break;
        }

        setView(R.layout.dialog_reward_ad);

        setNegativeButton(R.string.no_thanks, (dialog, which) -> {
        });
        // These placeholder listeners make the dialog create both buttons. The positive button's
        // handler is replaced in show(), so tapping it does not dismiss the dialog while the video
        // loads.
        setPositiveButton(R.string.watch_now, (dialog, which) -> {
        });
        create();
        // Every exit path ends here: ad closed, load error, or "No thanks". So the ad-closed
        // broadcast is always sent and the ad is destroyed once. This replaces the base class's
        // dismiss listener, so it also ends the EventBus subscription made on show.
        mAlertDialog.setOnDismissListener((dialog) -> {
            System.out.println("---- dismiss");
            EventBus.getDefault().unregister(this);
            adClosed();

            // Setting the field to null after destroy makes any later dismissal skip this block.
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.destroy();
                mRewardedVideoAd = null;
            }
        });

        // Instantiate the rewarded video ad
        mRewardedVideoAd = new RewardedVideoAd(mContext, AdUtils.AD_REWARDED_VIDEO);

        // Create the listener
        RewardedVideoAdListener listener = new RewardedVideoAdListener() {

            @Override
            public void onLoggingImpression(Ad ad) {
                // RewardedAd opened (impression logged)
                System.out.println("---- ad logging");
            }

            @Override
            public void onRewardedVideoCompleted() {
                // RewardedVideoAd completed - the video has been played to the end.
                System.out.println("---- ad completed");
                isAdCompleted = true;
            }

            @Override
            public void onRewardedVideoClosed() {
                // The Rewarded Video ad was closed
                System.out.println("---- ad closed");

                // The completion flag decides the outcome, not the close itself: closing the video
                // early leads to the failure toast.
                if (isAdCompleted) {
                    onAdCompleted();
                } else {
                    onAdNotCompleted();
                }

                // Dismissing here runs the dismiss listener, which sends the closed broadcast and
                // destroys the video.
                mAlertDialog.dismiss();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Rewarded video ad failed to load
                System.out.println("---- ad error: " + error.getErrorCode());
                ToastUtils.showShortToast(mContext, mContext.getString(R.string.msg_ad_load_failed));

                // A load failure also ends the dialog. If Watch now was already tapped, the
                // dismiss listener resets the opened state that tap set.
                mAlertDialog.dismiss();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rewarded video ad is loaded and ready to be displayed
                System.out.println("---- ad loaded");

                // If nobody has tapped Watch now yet, the loaded video just waits for the tap
                // handled in show().
                if (isShowAd) {
                    adOpened();

                    mRewardedVideoAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked
                System.out.println("---- ad clicked");
            }
        };

        // Load an ad
        RewardedVideoAd.RewardedVideoAdLoadConfigBuilder loadAdConfig = mRewardedVideoAd.buildLoadAdConfig();
        // Loading starts while the dialog is still being built, so the video may already be ready
        // when the user taps Watch now.
        mRewardedVideoAd.loadAd(
                loadAdConfig
                        .withAdListener(listener)
                        .build());
    }

    /**
     * Grants the reward for the dialog's type. Both count types add downloads and post a refresh
     * event, while REMOVE_AD stores the current time under the remove-ad key.
     */
    private void onAdCompleted() {
        switch (mType) {
            case GET_MORE_FREE_COUNT:
            case NO_FREE_COUNT:
                increaseFreeDownloadCount();
                ToastUtils.showShortToast(mContext, mContext.getString(R.string.download_reward_success));
                EventBus.getDefault().post(new MessageEvent("free_download_count_refresh"));
                break;
            case REMOVE_AD:
                PrefsUtils.putLong("key_remove_ad_time", System.currentTimeMillis());
                ToastUtils.showShortToast(mContext, mContext.getString(R.string.remove_ad_reward_success));
                break;
        }
    }

    private void onAdNotCompleted() {
        switch (mType) {
            case GET_MORE_FREE_COUNT:
            case NO_FREE_COUNT:
                ToastUtils.showShortToast(mContext, mContext.getString(R.string.download_reward_failed));
                break;
            case REMOVE_AD:
                ToastUtils.showShortToast(mContext, mContext.getString(R.string.remove_ad_reward_failed));
                break;
        }
    }

    /**
     * Adds 5 to the stored count but never goes past the default count. With a default of 10, a
     * stored 3 becomes 8 and a stored 7 becomes 10. With nothing stored, the default plus 5 is
     * capped back to the default.
     */
    private void increaseFreeDownloadCount() {
        int defaultCount = DownloadUtils.getDefaultFreeDownloadCount();
        int count = PrefsUtils.getInt("key_free_download_count", defaultCount) + 5;
        if (count > defaultCount) {
            count = defaultCount;
        }
        PrefsUtils.putInt("key_free_download_count", count);
    }

    @Override
    public AlertDialog show() {
        // super.show() must come first, because getButton returns the button only once the dialog
        // exists.
        AlertDialog dialog = super.show();
        Button btn_positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn_positive.setOnClickListener(view -> {
            if (mRewardedVideoAd.isAdLoaded()) {
                mRewardedVideoAd.show();
            } else {
                isShowAd = true;
            }

            // The opened state is signalled on every tap, even while the video is still loading,
            // so the rest of the app treats an ad as open from that moment.
            adOpened();
        });
        return dialog;
    }

    /**
     * adOpened and adClosed keep MainActivity's static flag and the broadcasts in step. adClosed
     * runs from the dismiss listener on every exit.
     */
    private void adOpened() {
        MainActivity.sIsAdOpened = true;
        Intent intent = new Intent("msg_ad_opened");
        mContext.sendBroadcast(intent);
    }

    private void adClosed() {
        MainActivity.sIsAdOpened = false;
        Intent intent = new Intent("msg_ad_closed");
        mContext.sendBroadcast(intent);
    }

    /**
     * The two count types share the reward and the toasts and differ only in the dialog message.
     */
    public enum Type {
        NO_FREE_COUNT, GET_MORE_FREE_COUNT,
        REMOVE_AD,
    }
}
