/* Stand-in for the Easemob chat SDK's VoiceRecorder: records the microphone to an AMR file with
 * android.media.MediaRecorder, for voice messages of the in-memory chat stand-in. */
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * One recording at a time: startRecording, then stopRecoding (keep, returns seconds) or
 * discardRecording (deletes the file).
 */
public class VoiceRecorder {
    private static final String TAG = "VoiceRecorder";

    private final Handler handler;
    private MediaRecorder recorder;
    private boolean isRecording;
    private long startTime;
    private String voiceFilePath;

    /**
     * @param handler the caller's handler; kept for the caller, the stand-in posts nothing to it
     */
    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts recording to a new file under the app's files, named after the chat partner and the
     * time.
     *
     * @param appKey         unused by the stand-in (the app passes null)
     * @param toChatUsername the partner, part of the file name
     * @return the path of the file being recorded
     * @throws IllegalStateException when the recorder cannot start
     */
    public String startRecording(String appKey, String toChatUsername, Context context) {
        discardRecording();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir = new File(dir, "voice");
        dir.mkdirs();
        File file = new File(dir, toChatUsername + System.currentTimeMillis() + ".amr");
        voiceFilePath = file.getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            // Created up front; the recorder writes into it.
            file.createNewFile();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(8000);
            recorder.setAudioEncodingBitRate(64);
            recorder.setOutputFile(voiceFilePath);
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            releaseRecorder();
            file.delete();
            throw new IllegalStateException("cannot start recording: " + e.getMessage(), e);
        }
        isRecording = true;
        startTime = System.currentTimeMillis();
        return voiceFilePath;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Stops the recording and deletes its file.
     */
    public void discardRecording() {
        if (recorder != null) {
            stopRecorder();
            releaseRecorder();
            if (voiceFilePath != null) {
                new File(voiceFilePath).delete();
            }
        }
        isRecording = false;
    }

    /**
     * Stops the recording and keeps its file.
     *
     * @return the length in whole seconds, 0 when nothing was recording
     */
    public int stopRecoding() {
        if (recorder == null || !isRecording) {
            return 0;
        }
        stopRecorder();
        releaseRecorder();
        isRecording = false;
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    public String getVoiceFilePath() {
        return voiceFilePath;
    }

    private void stopRecorder() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() has no data to finish the file with
            Log.w(TAG, "stop failed: " + e.getMessage());
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
