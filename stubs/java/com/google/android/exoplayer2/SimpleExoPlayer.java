/*
 * Stand-in for ExoPlayer 2.5's SimpleExoPlayer (not served): a player without an audio device. prepare()
 * opens the source on a thread and drops the stream until stop(), release() or its end. Listeners hear
 * of it on the looper of the thread that made the player.
 */
package com.google.android.exoplayer2;

import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class SimpleExoPlayer implements ExoPlayer {
    private final Handler handler = new Handler();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean playWhenReady;
    private volatile Loader loader;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        cancel();
        loader = new Loader(mediaSource);
        loader.start();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // Listeners are not told here, unlike ExoPlayer, which reports onPlayerStateChanged on
        // this change.
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void stop() {
        if (cancel()) {
            post(null, l -> l.onPlayerStateChanged(playWhenReady, STATE_IDLE));
        }
    }

    @Override
    public void release() {
        cancel();
        listeners.clear();
    }

    private boolean cancel() {
        Loader current = loader;
        loader = null;
        if (current != null) {
            current.cancel();
        }
        return current != null;
    }

    // Events of a loader that has since been stopped are dropped
    private void post(final Loader from, final Consumer<EventListener> event) {
        handler.post(() -> {
            if (from == null || from == loader) {
                for (EventListener listener : listeners) {
                    event.accept(listener);
                }
            }
        });
    }

    private class Loader extends Thread {
        private final MediaSource source;
        private volatile boolean canceled;
        private volatile InputStream in;

        Loader(MediaSource source) {
            this.source = source;
        }

        @Override
        public void run() {
            post(this, l -> l.onLoadingChanged(true));
            try {
                in = source.open();
                // Goes straight to STATE_READY, with no STATE_BUFFERING, unlike ExoPlayer, which
                // buffers first.
                post(this, l -> l.onPlayerStateChanged(playWhenReady, STATE_READY));
                byte[] buffer = new byte[8192];
                while (!canceled && in.read(buffer) != -1) {
                    // no audio device: the stream is dropped
                }
                if (!canceled) {
                    post(this, l -> l.onPlayerStateChanged(playWhenReady, STATE_ENDED));
                }
            } catch (IOException e) {
                if (!canceled) {
                    post(this, l -> l.onPlayerError(new ExoPlaybackException(e)));
                }
            } finally {
                close();
            }
        }

        void cancel() {
            canceled = true;
            close();
        }

        private void close() {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
