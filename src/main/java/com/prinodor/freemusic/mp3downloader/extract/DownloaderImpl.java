package com.prinodor.freemusic.mp3downloader.extract;

import androidx.annotation.Nullable;

import com.prinodor.freemusic.mp3downloader.api.APIService;
import com.prinodor.freemusic.mp3downloader.api.LocalServerInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Request;
import org.schabi.newpipe.extractor.downloader.Response;

/**
 * Carries all of the extractor's HTTP traffic over OkHttp, with the same browser user-agent as
 * APIService's YouTube calls and RetrofitClient's LocalServerInterceptor setting.
 */
public class DownloaderImpl extends Downloader {

    private final OkHttpClient mClient;

    private DownloaderImpl(OkHttpClient.Builder builder) {
        mClient = builder
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new LocalServerInterceptor())
                .build();
    }

    /**
     * Builds the instance on the given builder, or on a new one when it is null.
     */
    public static DownloaderImpl init(@Nullable OkHttpClient.Builder builder) {
        return new DownloaderImpl(builder != null ? builder : new OkHttpClient.Builder());
    }

    @Override
    public Response execute(Request request) throws IOException {
        okhttp3.Request okRequest = new okhttp3.Request.Builder()
                .method(request.httpMethod(), null)
                .url(request.url())
                .header("User-Agent", APIService.userAgent)
                .build();
        try (okhttp3.Response response = mClient.newCall(okRequest).execute()) {
            ResponseBody body = response.body();
            return new Response(response.code(), body != null ? body.string() : "");
        }
    }
}
