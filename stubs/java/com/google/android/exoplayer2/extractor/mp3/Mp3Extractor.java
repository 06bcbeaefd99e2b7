// Stand-in for ExoPlayer 2.5's Mp3Extractor (not served): tells whether a stream starts like MP3.
package com.google.android.exoplayer2.extractor.mp3;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Mp3Extractor {
    public static final Mp3Extractor FACTORY = new Mp3Extractor();

    // An ID3 tag, or the sync word of an MPEG audio frame
    public boolean sniff(InputStream in) throws IOException {
        byte[] header = new byte[3];
        new DataInputStream(in).readFully(header);
        return (header[0] == 'I' && header[1] == 'D' && header[2] == '3')
                || ((header[0] & 0xFF) == 0xFF && (header[1] & 0xE0) == 0xE0);
    }
}
