/* Stand-in for com.gauss.speex.encode.SpeexDecoder: reads an Ogg Speex file, decodes it with
 * libjspeex-java's org.xiph.speex.SpeexDecoder and plays the PCM through android.media.AudioTrack,
 * telling its OnAudioFinishListener when the playback has ended. */
package com.gauss.speex.encode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SpeexDecoder {
    private static final String TAG = "SpeexDecoder";

    /**
     * Told, on the playing thread, when a file has played to its end (not when it is stopped).
     */
    public interface OnAudioFinishListener {
        void onFinish(String audioPath);
    }

    private final File file;
    private final OnAudioFinishListener listener;
    /** True from creation until decode() has returned (SpeexPlayer starts decode() right away). */
    private volatile boolean playing = true;
    private volatile boolean stopped;

    public SpeexDecoder(File file, OnAudioFinishListener listener) {
        this.file = file;
        this.listener = listener;
    }

    /**
     * Decodes and plays the whole file on the calling thread, then tells the listener. A file that
     * cannot be read or decoded ends the playback early, and the listener is told too.
     */
    public void decode() {
        AudioTrack track = null;
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            OggSpeexReader reader = new OggSpeexReader(in);
            if (!reader.readHeader()) {
                throw new IOException("not an Ogg Speex file: " + file);
            }
            int channelConfig = reader.channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            int minSize = AudioTrack.getMinBufferSize(reader.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            int bufferSize = Math.max(minSize, reader.sampleRate * reader.channels / 5);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, reader.sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            track.play();
            long framesWritten = 0;
            short[] pcm;
            while (!stopped && (pcm = reader.nextPcm()) != null) {
                if (pcm.length > 0) {
                    track.write(pcm, 0, pcm.length);
                    framesWritten += pcm.length / reader.channels;
                }
            }
            if (!stopped) {
                // Let what is still buffered play out (bounded by the buffer's length).
                long deadline = System.currentTimeMillis() + 200
                        + 1000L * bufferSize / 2 / reader.channels / reader.sampleRate;
                while (!stopped && System.currentTimeMillis() < deadline
                        && (track.getPlaybackHeadPosition() & 0xffffffffL) < framesWritten) {
                    Thread.sleep(20);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot play " + file, e);
        } catch (InterruptedException e) {
            stopped = true;
        } finally {
            if (track != null) {
                try {
                    track.stop();
                } catch (IllegalStateException e) {
                    Log.w(TAG, "stop: " + e.getMessage());
                }
                track.release();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            playing = false;
        }
        if (!stopped && listener != null) {
            listener.onFinish(file.getAbsolutePath());
        }
    }

    /**
     * Ends the playback; the listener is not told.
     */
    public void stop() {
        stopped = true;
    }

    public boolean isPlaying() {
        return playing && !stopped;
    }

    /**
     * Reads the packets of an Ogg Speex stream: the Speex header, the comment, then audio packets,
     * each decoded to PCM.
     */
    static class OggSpeexReader {
        private final DataInputStream in;
        private final ByteArrayOutputStream packet = new ByteArrayOutputStream();
        private final byte[] pageHeader = new byte[27];
        private byte[] lacing = new byte[0];
        private int lace;
        private org.xiph.speex.SpeexDecoder decoder;
        private short[] pcm;
        int sampleRate;
        int channels;
        int framesPerPacket;

        OggSpeexReader(InputStream in) {
            this.in = new DataInputStream(in);
        }

        /**
         * Reads the Speex header and comment packets and sets the decoder up.
         *
         * @return false when the stream does not start with a Speex header
         */
        boolean readHeader() throws IOException {
            byte[] header = nextPacket();
            if (header == null || header.length < 68 || !new String(header, 0, 8, "US-ASCII").equals("Speex   ")) {
                return false;
            }
            sampleRate = readInt(header, 36);
            int mode = readInt(header, 40);
            channels = Math.max(1, readInt(header, 48));
            int frameSize = readInt(header, 56);
            framesPerPacket = Math.max(1, readInt(header, 64));
            decoder = new org.xiph.speex.SpeexDecoder();
            if (!decoder.init(mode, sampleRate, channels, true)) {
                return false;
            }
            pcm = new short[Math.max(frameSize, 640) * framesPerPacket * channels];
            nextPacket(); // the comment
            return true;
        }

        /**
         * @return the PCM of the next audio packet, or null at the end of the stream
         */
        short[] nextPcm() throws IOException {
            byte[] data = nextPacket();
            if (data == null) {
                return null;
            }
            decoder.processData(data, 0, data.length);
            for (int i = 1; i < framesPerPacket; i++) {
                decoder.processData(false);
            }
            int n = decoder.getProcessedData(pcm, 0);
            short[] out = new short[Math.max(0, n)];
            System.arraycopy(pcm, 0, out, 0, out.length);
            return out;
        }

        /**
         * @return the next whole packet, joined across pages, or null at the end of the stream
         */
        private byte[] nextPacket() throws IOException {
            packet.reset();
            while (true) {
                if (lace >= lacing.length && !readPage()) {
                    return packet.size() > 0 ? packet.toByteArray() : null;
                }
                int size = lacing[lace++] & 0xff;
                byte[] segment = new byte[size];
                in.readFully(segment);
                packet.write(segment, 0, size);
                if (size < 255) {
                    return packet.toByteArray();
                }
            }
        }

        private boolean readPage() throws IOException {
            try {
                in.readFully(pageHeader);
            } catch (EOFException e) {
                return false;
            }
            if (pageHeader[0] != 'O' || pageHeader[1] != 'g' || pageHeader[2] != 'g' || pageHeader[3] != 'S') {
                throw new IOException("bad Ogg page");
            }
            lacing = new byte[pageHeader[26] & 0xff];
            in.readFully(lacing);
            lace = 0;
            return true;
        }

        private static int readInt(byte[] b, int off) {
            return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
        }
    }
}
