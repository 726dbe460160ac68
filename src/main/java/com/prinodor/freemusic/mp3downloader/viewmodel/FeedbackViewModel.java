/*
 * Sends user feedback together with the app version, permission flags, a device id and the
 * device's build details. A separate feedback event is posted through the repository first, and
 * the returned Single is observed on the main thread.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;
import android.os.Build;

import androidx.annotation.NonNull;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.models.AppVersion;
import com.prinodor.freemusic.mp3downloader.models.FeedbackReq;
import com.prinodor.freemusic.mp3downloader.utils.AppVersionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class FeedbackViewModel extends BaseViewModel {


    public FeedbackViewModel(@NonNull Application application) {
        super(application);
    }


    public Single<String> sentSuggestions(String desc, String contact) {

        AppVersion appVersion = AppVersionUtils.getAppVersion(mContext);

        String versionName = appVersion.getVersionName();
        // The version code is turned into a string by concatenation, so 42 becomes "42".
        String vc = appVersion.getVersionCode() +  "";
        boolean hasBB = DownloadPermissionUtils.hasBbPermission();
        boolean hasPermission = DownloadPermissionUtils.hasDownloadPermission();
        FeedbackReq feedback = new FeedbackReq(versionName, vc, hasBB, hasPermission,
                contact, BasicApp.getInstance().getDeviceId_2(), Build.MANUFACTURER,
                Build.MODEL, desc, Build.VERSION.RELEASE);
        // The result of this event call is not used; only the postFeedback Single is returned.
        mDataRepository.postEventFeedback();
        return mDataRepository.postFeedback(feedback)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
