/* Stand-in for com.gauss.writer.speex.SpeexWriteClient: writes the Speex packets that Speex.encode
 * makes into an Ogg Speex file, with libjspeex-java's OggSpeexWriter. */
package com.gauss.writer.speex;

import android.util.Log;

import com.gauss.speex.encode.Speex;

import org.xiph.speex.OggSpeexWriter;

import java.io.File;
import java.io.IOException;

public class SpeexWriteClient {
    private static final String TAG = "SpeexWriteClient";

    private OggSpeexWriter writer;

    /**
     * Opens the file (making its folder) and writes the Ogg Speex headers. The header states the
     * rate the packets are coded at: Speex codes narrowband, 8000 Hz, so that is written whatever
     * sampleRate says (SpeexRecordHelper records at 8000 Hz and passes 44100).
     *
     * @throws IOException when the file cannot be written
     */
    public void init(String fileName, int sampleRate) throws IOException {
        File file = new File(fileName);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        writer = new OggSpeexWriter(Speex.MODE_NARROWBAND, Speex.SAMPLE_RATE, 1, 1, false);
        writer.open(file);
        writer.writeHeader("Encoded with JSpeex");
    }

    /**
     * Writes one packet: the first len bytes of data.
     */
    public void writeOggFile(byte[] data, int len) {
        try {
            writer.writePacket(data, 0, len);
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
        }
    }

    /**
     * Writes what is left and closes the file.
     */
    public void stop() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
            writer = null;
        }
    }
}
