/* Stand-in for com.gauss.recorder.SpeexPlayer: plays an Ogg Speex file on its own thread through
 * com.gauss.speex.encode.SpeexDecoder (libjspeex-java decoding, android.media.AudioTrack output). */
package com.gauss.recorder;

import android.util.Log;

import com.gauss.speex.encode.SpeexDecoder;

import java.io.File;

public class SpeexPlayer {
    private static final String TAG = "SpeexPlayer";

    private SpeexDecoder decoder;

    /**
     * Stops what is playing and starts playing the file; the listener is told when it has played
     * to its end.
     *
     * @return 0 when playback started, -1 when the file does not exist, -2 on another error
     */
    public int startPlay(File file, SpeexDecoder.OnAudioFinishListener listener) {
        if (file == null || !file.exists()) {
            return -1;
        }
        stop();
        try {
            final SpeexDecoder current = new SpeexDecoder(file, listener);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    current.decode();
                }
            }, "SpeexPlayer");
            decoder = current;
            thread.start();
            return 0;
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot play " + file, e);
            return -2;
        }
    }

    public boolean isPlaying() {
        return decoder != null && decoder.isPlaying();
    }

    public void stop() {
        if (decoder != null) {
            decoder.stop();
            decoder = null;
        }
    }
}
