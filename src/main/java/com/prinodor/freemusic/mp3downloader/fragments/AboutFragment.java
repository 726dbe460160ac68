/*
 * Runs the About screen: one row starts a manual update check, another opens the rating flow, and
 * a marker view shows whether a newer version is known. onCreateView wires the rows and keeps the
 * marker. onResume refreshes the marker each time the screen returns. checkUpdate fetches the
 * remote update config, stores it in the app config, and then shows either the update dialog or a
 * toast, with the callbacks running on the main thread.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.dialogs.LoadingDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.UpdateVersionDialog;
import com.prinodor.freemusic.mp3downloader.models.UpdateConfig;
import com.prinodor.freemusic.mp3downloader.utils.RatingUtils;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;
import com.prinodor.freemusic.mp3downloader.utils.UpdateVersionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;

import okhttp3.ResponseBody;

public class AboutFragment extends BaseFragment {
    /**
     * Set in onCreateView and read in onResume, which runs after the view exists.
     */
    private View mTv_newVersion;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        view.<ViewGroup>findViewById(R.id.item_checkUpdate).setOnClickListener(v -> checkUpdate());
        view.<ViewGroup>findViewById(R.id.item_rating).setOnClickListener(v -> RatingUtils.rateNow(activity));
        mTv_newVersion = view.findViewById(R.id.tv_newVersion);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UpdateVersionUtils.hasNewVersion(activity)) {
            mTv_newVersion.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the marker's layout space, so the row does not shift when the marker
            // toggles.
            mTv_newVersion.setVisibility(View.INVISIBLE);
        }
    }

    private void checkUpdate() {
        // Shown before the request and dismissed on both the success path and the error path.
        AlertDialog loadingDialog = new LoadingDialog(activity, "").create();
        loadingDialog.show();
        // The config comes from a repository key-value lookup under the key updateConfig; results
        // move to the main thread because both callbacks touch dialogs and toasts.
        BasicApp.getInstance().getRepository()
                .keyValue("updateConfig")
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new DisposableSingleObserver<ResponseBody>() {
                    @Override
                    public void onSuccess(@NonNull ResponseBody responseBody) {

                        loadingDialog.dismiss();
                        try {
                            // Exceptions here, including malformed JSON, are printed and the
                            // user gets the network error toast.
                            UpdateConfig updateConfig = new Gson().fromJson(responseBody.string(), UpdateConfig.class);
                            // With no app config object there is nowhere to store the fetched
                            // update config, so the check is reported as a network error.
                            if (BasicApp.getInstance().getAppConfig() == null) {
                                ToastUtils.showShortToast(activity, getString(R.string.network_error));
                                return;
                            }
                            BasicApp.getInstance().getAppConfig().setUpdateConfig(updateConfig);
                            // This check runs only after the fetched config has been stored above.
                            if (UpdateVersionUtils.hasNewVersion(activity)) {
                                UpdateVersionDialog updateVersionDialog = new UpdateVersionDialog(activity);
                                updateVersionDialog.show();
                            } else {
                                ToastUtils.showShortToast(activity, getString(R.string.msg_already_latest_version));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showShortToast(activity, getString(R.string.network_error));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                        ToastUtils.showShortToast(activity, getString(R.string.network_error));
                    }
                });

    }
}
