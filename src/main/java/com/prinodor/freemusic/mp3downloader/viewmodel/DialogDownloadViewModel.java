/*
 * Builds the list of downloadable audio and video files for one track and publishes it for a
 * download dialog. extract asks the extractor for the track's stream info and retries on failure
 * before raising mNeedRetry. onExtractionComplete turns the M4A audio streams and all video
 * streams into DownloadFile entries, sorts them and posts the list. getFileSize then fills in each
 * file's size from the server on background threads, reposting the same list as each size arrives.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.prinodor.freemusic.mp3downloader.extract.ExtractUtils;
import com.prinodor.freemusic.mp3downloader.interfaces.IOnlineMusic;
import com.prinodor.freemusic.mp3downloader.models.DownloadFile;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.stream.AudioStream;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.VideoStream;

/**
 * Not a lifecycle ViewModel: a plain object built around one IOnlineMusic, with no context.
 */
public class DialogDownloadViewModel {

    private List<DownloadFile> mDownloadFiles;
    private MediatorLiveData<List<DownloadFile>> mData = new MediatorLiveData<>();

    /**
     * Counts automatic retries of extract; setRetryCount lets a caller reset it before trying
     * again.
     */
    private int mRetryCount = 0;
    private MutableLiveData<Boolean> mNeedRetry = new MutableLiveData<>();
    private IOnlineMusic mOnlineMusic;

    public DialogDownloadViewModel(IOnlineMusic onlineMusic) {
        mOnlineMusic = onlineMusic;
    }

    public void extract() {
        ExtractUtils.extractStream("http://youtube.com/watch?v=" + mOnlineMusic.getVideoId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<StreamInfo>() {
                    @Override
                    public void onSuccess(StreamInfo streamInfo) {
                        onExtractionComplete(streamInfo);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // With the count starting at 0, a failing track is tried four times in
                        // all, the first call plus three retries, after which mNeedRetry is posted
                        // instead.
                        if (mRetryCount < 3) {
                            mRetryCount ++;
                            extract();
                        } else {
                            mNeedRetry.postValue(true);
                        }
                    }
                });
    }

    public MutableLiveData<Boolean> getNeedRetry() {
        return mNeedRetry;
    }

    private void onExtractionComplete(StreamInfo info) {
        mDownloadFiles = new ArrayList<>();
        for (AudioStream stream :
                info.getAudioStreams()) {
            // Only M4A audio is offered; for audio entries the resolution field holds the average
            // bitrate instead of a height.
            if (stream.getFormat().name.equals(MediaFormat.M4A.name)) {
                DownloadFile downloadFile = new DownloadFile();
                downloadFile.setResolution(stream.getAverageBitrate());
                downloadFile.setVideo(false);
                downloadFile.setSuffix(stream.getFormat().suffix);
                downloadFile.setStreamUrl(stream.getUrl());
                mDownloadFiles.add(downloadFile);
            }
        }
        for (VideoStream stream : info.getVideoStreams()) {
            DownloadFile downloadFile = new DownloadFile();
            // Keeps the height before the "p" of the resolution label: "720p" and "720p60" give 720.
            downloadFile.setResolution(Integer.parseInt(stream.resolution.substring(0, stream.resolution.indexOf('p'))));
            downloadFile.setVideo(true);
            downloadFile.setSuffix(stream.getFormat().suffix);
            downloadFile.setStreamUrl(stream.getUrl());
            mDownloadFiles.add(downloadFile);
        }
        // Every entry gets the track's id, title and author, and the same thumbnail for both cover
        // sizes.
        for (DownloadFile file : mDownloadFiles) {
            file.setId(mOnlineMusic.getVideoId());
            file.setTitle(mOnlineMusic.getTitle());
            file.setAuthor(mOnlineMusic.getAuthor());
            file.setCoverUrl_default(info.getThumbnailUrl());
            file.setCoverUrl_large(info.getThumbnailUrl());
        }
        // Sorted by DownloadFile's natural order; the first entry after sorting starts checked. A
        // track with no M4A or video stream gives an empty list, with nothing to check.
        Collections.sort(mDownloadFiles);
        if (!mDownloadFiles.isEmpty()) {
            mDownloadFiles.get(0).setChecked(true);
        }
        mData.postValue(mDownloadFiles);
        getFileSize();
    }

    private void getFileSize() {
        if (mDownloadFiles != null) {
            for (DownloadFile file : mDownloadFiles) {
                // One background thread per file; each opens a connection to read the reported
                // content length.
                new Thread(() -> {
                    try {
                        URL url = new URL(file.getStreamUrl());
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        int length = urlConnection.getContentLength();
                        // Converts bytes to mebibytes with one decimal, so 5,242,880 bytes becomes
                        // 5.0 and is shown as "5.0M".
                        double size = length / 1024.0 / 1024.0;
                        DecimalFormat format = new DecimalFormat("0.0");
                        file.setSize(format.format(size) + "M");
                        // Reposts the whole list after each size is set, so the dialog refreshes
                        // once per file as sizes arrive; a failed request leaves that file's size
                        // as it was.
                        mData.postValue(mDownloadFiles);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
            }
        }
    }

    public MediatorLiveData<List<DownloadFile>> getData() {
        return mData;
    }

    public void setRetryCount(int retryCount) {
        mRetryCount = retryCount;
    }
}
