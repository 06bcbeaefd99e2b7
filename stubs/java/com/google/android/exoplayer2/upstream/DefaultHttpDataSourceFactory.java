// Stand-in for ExoPlayer 2.5's DefaultHttpDataSourceFactory (not served): opens a stream over HTTP with OkHttp.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class DefaultHttpDataSourceFactory {
    private final String userAgent;
    private final OkHttpClient client;

    /**
     * listener is ignored here; ExoPlayer's hands it to each data source it makes.
     */
    public DefaultHttpDataSourceFactory(String userAgent, Object listener, int connectTimeoutMillis,
                                        int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
                .followSslRedirects(allowCrossProtocolRedirects)
                .build();
    }

    public InputStream open(Uri uri) throws IOException {
        final Call call = client.newCall(new Request.Builder().url(uri.toString()).header("User-Agent", userAgent).build());
        Response response = call.execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + ": " + uri);
        }
        return new FilterInputStream(response.body().byteStream()) {
            @Override
            public void close() {
                call.cancel(); // from any thread: drops the connection
            }
        };
    }
}
