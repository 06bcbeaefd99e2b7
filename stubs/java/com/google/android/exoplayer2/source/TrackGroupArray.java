// Stand-in for ExoPlayer 2.5's TrackGroupArray (not served).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
