// Stand-in for ExoPlayer 2.5's MediaSource (not served): what the stand-in player plays.
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.io.InputStream;

public interface MediaSource {
    InputStream open() throws IOException;
}
