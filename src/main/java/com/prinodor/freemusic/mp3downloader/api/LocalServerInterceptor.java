package com.prinodor.freemusic.mp3downloader.api;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends every request to one local server when the system property "app.server" (or, when that is
 * unset, the environment variable APP_SERVER) holds its base URL, for example
 * "http://127.0.0.1:8080". The original host becomes the first path segment, and path and query
 * are kept: https://api.music-backend.example/api/v2/x?y goes to
 * http://127.0.0.1:8080/api.music-backend.example/api/v2/x?y. Requests already aimed at that
 * server pass unchanged. Unset, every URL stays as written. Used by RetrofitClient and
 * extract/DownloaderImpl; the setting is read on every request.
 */
public class LocalServerInterceptor implements Interceptor {

    public static final String PROPERTY = "app.server";
    public static final String ENV = "APP_SERVER";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl server = server();
        HttpUrl url = request.url();
        if (server == null || (url.host().equals(server.host()) && url.port() == server.port())) {
            return chain.proceed(request);
        }
        HttpUrl.Builder builder = server.newBuilder().addPathSegment(url.host());
        for (String segment : url.encodedPathSegments()) {
            builder.addEncodedPathSegment(segment);
        }
        HttpUrl target = builder.encodedQuery(url.encodedQuery()).build();
        return chain.proceed(request.newBuilder().url(target).build());
    }

    private static HttpUrl server() {
        String value = System.getProperty(PROPERTY);
        if (value == null || value.isEmpty()) {
            value = System.getenv(ENV);
        }
        return value == null || value.isEmpty() ? null : HttpUrl.parse(value);
    }
}
