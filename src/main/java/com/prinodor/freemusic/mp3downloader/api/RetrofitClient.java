/*
 * Builds one shared Retrofit instance on the first getInstance call and hands out APIService
 * proxies from it. The OkHttp client under it logs request and response headers and stamps app,
 * version and device headers on every request. It then passes each request through
 * LocalServerInterceptor, with 10-second connect, write and read timeouts.
 */
package com.prinodor.freemusic.mp3downloader.api;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.utils.AppVersionUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static RetrofitClient sInstance;

    public static RetrofitClient getInstance() {
        if (sInstance == null) {
            sInstance = new RetrofitClient();
        }
        return sInstance;
    }

        /**
         * Retrofit requires a base URL ending in a slash, so that the relative paths in APIService
         * append to it.
         */
        public static final String BASE_URL = "https://api.music-backend.example/api/";

    private Retrofit mRetrofit;

    private RetrofitClient() {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(getFreeClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private OkHttpClient getFreeClient() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.level(HttpLoggingInterceptor.Level.HEADERS);
        // Interceptors run in the order they are added, so this logger sees each request before
        // the headers below are attached.
        builder.addInterceptor(loggingInterceptor);

        //추가 요청헤드 (app,versionName,versionCode,deviceId)
        builder.addInterceptor(chain -> {
            Request oldRequest = chain.request();
            // The version name, version code and device id are read again for each request rather
            // than cached.
            Request newRequest = oldRequest.newBuilder()
                    .addHeader("app", "Hi Music Light")
                    .addHeader("versionName", AppVersionUtils.getAppVersion(BasicApp.getInstance()).getVersionName())
                    .addHeader("versionCode", (AppVersionUtils.getAppVersion(BasicApp.getInstance()).getVersionCode() + ""))
                    .addHeader("deviceId",(BasicApp.getInstance().getDeviceId_2()))
                    .build();
            return chain.proceed(newRequest);
        });
        // Because it is added last, it receives the request with the extra headers already set.
        builder.addInterceptor(new LocalServerInterceptor());

        long connectTimeout = 10;
        long writeTimeout = 10;
        long readTimeout = 10;
        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        return builder.build();
    }

    public APIService getAPIService() {
        // Each call creates a new proxy from the same Retrofit instance.
        return mRetrofit.create(APIService.class);
    }

}
