// Stand-in for ExoPlayer 2.5's ExtractorMediaSource (not served): a stream at a URI that the extractor accepts.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.IOException;
import java.io.InputStream;

public final class ExtractorMediaSource implements MediaSource {
    public interface EventListener {
    }

    private final Uri uri;
    private final DefaultHttpDataSourceFactory dataSourceFactory;
    private final Mp3Extractor extractorsFactory;

    /**
     * Handler and listener unused here; ExoPlayer's reports load errors through them.
     */
    public ExtractorMediaSource(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory, Mp3Extractor extractorsFactory, Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
    }

    @Override
    public InputStream open() throws IOException {
        InputStream in = dataSourceFactory.open(uri);
        if (!extractorsFactory.sniff(in)) {
            in.close();
            throw new IOException("Not an MP3 stream: " + uri);
        }
        return in;
    }
}
