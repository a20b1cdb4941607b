/* Stand-in for the native Speex codec wrapper com.gauss.speex.encode.Speex: encodes 16-bit PCM at
 * 8000 Hz to narrowband Speex frames with the pure-Java codec of libjspeex-java (org.xiph.speex). */
package com.gauss.speex.encode;

import org.xiph.speex.SpeexEncoder;

public class Speex {
    /** Narrowband: 8000 Hz, 160-sample frames. */
    public static final int MODE_NARROWBAND = 0;
    public static final int SAMPLE_RATE = 8000;
    private static final int QUALITY = 4;

    private SpeexEncoder encoder;
    private short[] frame;
    private int frameFill;

    /**
     * Sets the encoder up (narrowband, mono, quality 4).
     */
    public void init() {
        encoder = new SpeexEncoder();
        encoder.init(MODE_NARROWBAND, QUALITY, SAMPLE_RATE, 1);
        frame = new short[encoder.getFrameSize()];
        frameFill = 0;
    }

    /**
     * Encodes size samples of lin, from offset. Samples are gathered into 160-sample frames; each
     * full frame is encoded into encoded from index 0.
     *
     * @return the number of encoded bytes written, 0 while a frame is still filling
     */
    public int encode(short[] lin, int offset, byte[] encoded, int size) {
        int written = 0;
        int pos = offset;
        int end = offset + Math.max(0, size);
        while (pos < end) {
            int n = Math.min(frame.length - frameFill, end - pos);
            System.arraycopy(lin, pos, frame, frameFill, n);
            frameFill += n;
            pos += n;
            if (frameFill == frame.length) {
                encoder.processData(frame, 0, frame.length);
                written += encoder.getProcessedData(encoded, written);
                frameFill = 0;
            }
        }
        return written;
    }
}
