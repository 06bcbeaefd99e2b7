// Stand-in for ExoPlayer 2.5's DefaultTrackSelector (not served): the stand-in player has one audio track.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {
}
