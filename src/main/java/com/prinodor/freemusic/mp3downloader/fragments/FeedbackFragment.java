/*
 * Sends user feedback. The send button becomes enabled once the suggestion field gains focus. A
 * tap validates the text, clears the form and submits the suggestion and contact through the view
 * model, then reports success or failure in a toast.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentFeedbackBinding;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.FeedbackViewModel;

public class FeedbackFragment extends BaseFragment {

    private FragmentFeedbackBinding mBinding;
    private FeedbackViewModel mViewModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewModel = ViewModelProviders.of(this).get(FeedbackViewModel.class);
        mBinding = FragmentFeedbackBinding.inflate(inflater);
        mBinding.etSuggestion.setOnFocusChangeListener((view, b) -> {
            if (b) {
                mBinding.btnSend.setEnabled(true);
            }
        });
        mBinding.btnSend.setOnClickListener(view -> {
            sendSuggestion();
        });
        return mBinding.getRoot();
    }

    private void sendSuggestion(){
        // While the device id is blank, nothing is sent and no message is shown.
        if (BasicApp.getInstance().getDeviceId_2().trim().isEmpty()){
            return;
        }
        String suggestion = mBinding.etSuggestion.getText().toString().trim();
        // The contact may be empty; only the suggestion is required.
        String contact = mBinding.etContact.getText().toString().trim();
        if (suggestion.isEmpty()){
            mBinding.etSuggestion.setError(getString(R.string.msg_no_content));
            return;
        }
        // The form is cleared and focus moves to the title before the request is sent, so the
        // button stays disabled until the suggestion field is focused again.
        mBinding.etSuggestion.setText("");
        mBinding.etContact.setText("");
        mBinding.tvTitle.setFocusable(true);
        mBinding.tvTitle.setFocusableInTouchMode(true);
        mBinding.tvTitle.requestFocus();
        mBinding.btnSend.setEnabled(false);

        // AutoDispose ends the subscription at the lifecycle event that matches the current state:
        // subscribed while resumed, it is disposed on pause, and then no toast appears.
        mViewModel.sentSuggestions(suggestion, contact).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(
                response -> {
                    ToastUtils.showShortToast(activity, getString(R.string.msg_feedback_success));
                },
                throwable -> {
                    ToastUtils.showShortToast(activity, getString(R.string.msg_feedback_error));
                });
    }
}
