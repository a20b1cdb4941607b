/*
 * Records mono 16-bit PCM from the microphone at 8000 Hz, encodes each block with Speex and writes
 * the encoded packets into an Ogg file at a fixed cache path. One shared instance owns the
 * AudioRecord and the encoder. startRecord starts a RecordThread that opens the writer, then
 * reads, encodes and writes while the volatile isRecording flag stays set. stopRecord clears that
 * flag and stops the device, which ends the loop; the thread then closes the writer and reports
 * onFinish with the path. All callbacks run on the recording thread, not on the caller's.
 */
package com.elrovo.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.gauss.speex.encode.Speex;
import com.gauss.writer.speex.SpeexWriteClient;
import com.elrovo.constance.YKConstance;

import java.io.File;
import java.io.IOException;

public class SpeexRecordHelper {

    /**
     * Created lazily under lock in getInstance, so the device and the encoder are set up once per
     * process.
     */
    private static SpeexRecordHelper instance;
    private static final Object lock = new Object();
    public static final String TAG = "RecordHelper";
    private static final int frequency = 8000;
    private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private AudioRecord recordInstance;
    private volatile boolean isRecording;
    /**
     * Static, and set by the constructor to one fixed name, so every recording writes the same
     * file and replaces the previous one.
     */
    public static String filePath;
    /**
     * Samples read per loop pass; at 8000 Hz, 160 samples are 20 ms of audio.
     */
    public static int packagesize = 160;
    public static final int encoder_packagesize = 1024;
    private Speex speex;

    public interface RecordRunnable {
        public void onSart();

        public void onRecording(int readSize,int encodeSize);

        public void onFail(String error);

        public void onFinish(String filePath);
    }

    /**
     * If AudioRecord's constructor throws IllegalArgumentException, recordInstance stays null and
     * speex.init is skipped; RecordThread.run then reports onFail.
     */
    private SpeexRecordHelper() {
        speex = new Speex();
        try {
            filePath = YKConstance.WORD_CACHE_PATH + "temp.ogg";
            int bufferSize = AudioRecord.getMinBufferSize(frequency, AudioFormat.CHANNEL_IN_MONO, audioEncoding);//计算默认的缓冲区大小
            recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, AudioFormat.CHANNEL_IN_MONO, audioEncoding, bufferSize);

            speex.init();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static SpeexRecordHelper getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new SpeexRecordHelper();
            }
            return instance;
        }
    }

    public String getRecordSavePath() {
        return filePath;
    }

    public File getRecordFile() {
        return  TextUtils.isEmpty(filePath) ? null : new File(filePath);
    }

    /**
     * Calls made while a recording is active are ignored. An IOException from opening the writer
     * is only printed, and no callback fires.
     */
    public void startRecord(RecordRunnable runnable) {
        if (!isRecording) {
            try {
                RecordThread thread = new RecordThread(runnable);
                // The flag is set only after the writer opened the file (if client.init throws,
                // recording stays off) and before the thread starts, whose loop runs while it is set.
                isRecording = true;
                thread.start();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Clearing the flag first lets the loop exit after its current read; an IllegalStateException
     * from stop is printed and the method returns normally.
     */
    public void stopRecord() {
        isRecording = false;
        try {
            recordInstance.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * 从录音设备中读取录音数据并写入到文件
     */
    class RecordThread extends Thread {

        private RecordRunnable runnable;
        private byte[] encodeData = new byte[encoder_packagesize];
        private SpeexWriteClient client;

        public RecordThread(RecordRunnable runnable) throws IOException {
            this.runnable = runnable;
            client = new SpeexWriteClient();
            client.init(filePath, 44100);
        }

        public void run() {
            super.run();
            // 将线程的优先级提高
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            int recordTotal = 0, encodeTotal = 0;
            int audioRead;  // 本次读取的数据量
            int bufferSize = 1024; // 数据包的步长
            short[] audioData = new short[packagesize]; // 原始的录音数据队列
            // The device must exist and be idle. Any other state fails the start, clears the flag
            // and closes the writer, and onFinish is not called.
            if (recordInstance == null || recordInstance.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                if (runnable != null) runnable.onFail("录音初始化失败");
                isRecording = false;
                client.stop();
                return;
            }
            if (runnable != null) runnable.onSart();
            recordInstance.startRecording();
            // Covers stopRecord arriving between setting the flag and startRecording: the device
            // is stopped and the loop never runs, but onFinish still fires.
            if (!isRecording) {
                recordInstance.stop();
            }
            while (isRecording) {
                audioRead = recordInstance.read(audioData, 0, packagesize);
                // Any negative read ends the loop with onFail, yet the code after the loop still
                // closes the file and calls onFinish.
                if (audioRead == AudioRecord.ERROR_INVALID_OPERATION) {
                    if (runnable != null) runnable.onFail("ERROR_INVALID_OPERATION");
                    isRecording = false;
                    break;
                } else if (audioRead == AudioRecord.ERROR_BAD_VALUE) {
                    if (runnable != null) runnable.onFail("ERROR_BAD_VALUE");
                    isRecording = false;
                    break;
                } else if (audioRead < 0) {
                    if (runnable != null) runnable.onFail("ERROR");
                    isRecording = false;
                    break;
                }
                recordTotal += audioRead;
                // Only a positive encoded length is written to the file; onRecording gets both the
                // samples read and the encoded bytes.
                int encode = speex.encode(audioData, 0, encodeData, audioRead);
                encodeTotal += encode;
                if (encode > 0) {
                    client.writeOggFile(encodeData, encode);
                    encodeData = new byte[bufferSize];
                }
                if (runnable != null) runnable.onRecording(audioRead,encode);
            }
            // The two totals use different units: samples read against encoded bytes.
            LogUtil.i(TAG, "总录音数据大小: " + recordTotal + ";压缩后总数据大小: " + encodeTotal);
            client.stop();
            if (runnable != null) {
                runnable.onFinish(filePath);
            }
        }
    }
}
