// Stand-in for ExoPlayer 2.5's Timeline (not served).
package com.google.android.exoplayer2;

public final class Timeline {
}
