/*
 * Plays recorded Speex voice files, plays short tip sounds from resources, and uploads recorded
 * voice to Qiniu storage. A lazily created singleton holds one SpeexPlayer, a one-stream SoundPool
 * and a playback status, and starting playback first stops any sound that is playing. An upload
 * runs in three steps: updateVoice reads the file and posts a check to the caller's handler,
 * requestQiNiuToken fetches an upload token from the app API, and doUpload sends the bytes through
 * a shared UploadManager. Each step reports the key or an error to the listener.
 */
package com.elrovo.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.gauss.recorder.SpeexPlayer;
import com.gauss.speex.encode.SpeexDecoder;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.constance.YKConstance;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户操作语音的帮助类
 *
 */
public class AudioUtil {
    public static final String TAG = "AudioUtil";
    /**
     * getInstance has no locking, so lazy creation relies on callers sharing one thread.
     */
    private static AudioUtil instanse;

    //音频播放状态
    private static final int PLAY = 0;
    private static final int STOP = 1;
    private static final int IDLE = 2;

    /**
     * Set to PLAY only when startPlay returns 0 and to STOP by stop(); isPlaying asks the player
     * and does not read this field.
     */
    private int mStatu = IDLE;
    private SpeexPlayer mSpeexPlayer;
    private SoundPool pool;

    /**
     * Static, so the UploadManager created by the first upload is reused by every later upload.
     */
    private static UploadManager uploadManager;

    /**
     * Arguments for SoundPool.play: rate 1 is normal speed and loop 0 plays once, while -1 would
     * loop forever.
     */
    private static final int NORMAL_SPEED = 1;
    private static final int NO_REPLAY = 0;
    private static final int REPLAY = -1;

    private static final int RIGHT_CHANEL_VOLUE = 1;
    private static final int LEFT_CHANEL_VOLUE = 1;

    private static final int PRIORITY = 0;
    private int soundId;

    private AudioUtil() {
        // Only one stream can play at a time, on the music stream.
        pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // Playing happens in the load-complete callback because SoundPool.load is asynchronous. It
        // plays the soundId field set by playTipAudio, not the sampleId passed in, and ignores the
        // load status.
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                pool.play(soundId, RIGHT_CHANEL_VOLUE, LEFT_CHANEL_VOLUE, PRIORITY, NO_REPLAY, NORMAL_SPEED);
            }
        });
        mSpeexPlayer = new SpeexPlayer();
        mStatu = IDLE;
    }

    public static AudioUtil getInstance() {
        if (instanse == null) {
            instanse = new AudioUtil();
        }
        return instanse;
    }

    /**
     * startPlay results: 0 marks the status as playing, -1 shows a file-not-found toast, -2 is
     * logged, and any other code leaves the status unchanged.
     */
    public void playAudio(String audioPath, SpeexDecoder.OnAudioFinishListener onAudioFinishListener) throws IOException {
        if (mStatu == PLAY) {
            stop();
        }
        int statu = mSpeexPlayer.startPlay(new File(audioPath), onAudioFinishListener);
        switch (statu) {
            case 0:
                mStatu = PLAY;
                break;
            case -1:
                CommonUtils.UIHelp.showShortToast(R.string.file_not_exits);
                break;
            case -2:
                LogUtil.e("", "SpeexPlayer unknow error !");
                break;
        }
    }

    public void stop() {
        mSpeexPlayer.stop();
        mStatu = STOP;
    }

    public boolean isPlaying() {
        return mSpeexPlayer.isPlaying();
    }

    public void playTipAudio(Context context, int resId) {
        soundId = pool.load(context, resId, PRIORITY);
    }

    /**
     * Nothing happens when mHandler is null. The file is read on the calling thread, and the size
     * check and token request run when the handler processes the post. Data that is null or no
     * longer than 1024 bytes counts as no valid voice: an 800-byte file only shows a toast, and
     * the listener is never called.
     */
    public void updateVoice(File voiceFile, final CommonUtils.OnUpdateFinishListener onUpdateFinishListener, Handler mHandler) {
        if (mHandler != null) {
            String fileSize = CommonUtils.FileUtil.formatFileSize(voiceFile.length());
            String voicePath = voiceFile.getAbsolutePath();
            LogUtil.i(TAG, "语音文件大小: " + fileSize + ";文件路径: " + voicePath);
            LogUtil.writeDebugLogToFile("开始上传语音文件:大小= " + fileSize + ";文件路径= " + voicePath);
            final byte[] bytes = CommonUtils.FileUtil.readFileBytes(voiceFile);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (bytes != null && bytes.length > 1024) {
                        requestQiNiuToken(bytes, onUpdateFinishListener);
                    } else {
                        CommonUtils.UIHelp.showShortToast("没有检测到有效语音");
                    }
                }
            });
        }
    }

    //请求七牛token
    private void requestQiNiuToken(final byte[] bytes, final CommonUtils.OnUpdateFinishListener onUpdateFinishListener) {
        // Null or empty bytes are reported to the listener as a missing file, and no request is
        // sent.
        if (bytes == null || bytes.length == 0) {
            if (onUpdateFinishListener != null) {
                onUpdateFinishListener.onFail("文件不存在");
            }
            return;
        }
        LogUtil.i(TAG, "开始请求七牛token");
        LogUtil.writeDebugLogToFile("开始请求七牛token:voiceBucket= " + YKConstance.QiNiu.voiceBucket);
        YKRequesetApi.requestQiNiuToken(YKConstance.QiNiu.voiceBucket, new RequestCallback(null) {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, "获取七牛token失败：" + content);
                LogUtil.writeDebugLogToFile("获取七牛token失败：" + content);
                if (onUpdateFinishListener != null) {
                    onUpdateFinishListener.onFail("请求七牛token失败");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String content) {
                super.onSuccess(statusCode, headers, content);
                // the response body carries the upload token, so only the status is logged
                LogUtil.i(TAG, "statusCode=" + statusCode);
                try {
                    JSONObject obj = new JSONObject(content);
                    String code = obj.getString("code");
                    // Code "0" means success, with the token in "data". Any other code shows
                    // comment_fail, logs "msg" and reports failure. A missing field throws
                    // JSONException, which reports the exception message.
                    if ("0".equals(code)) {
                        String qiNiuToken = obj.getString("data");
                        String voiceSize = CommonUtils.FileUtil.formatFileSize(bytes.length);
                        LogUtil.i(TAG, "请求七牛token成功->开始上传语音:" + voiceSize);
                        LogUtil.writeDebugLogToFile("请求七牛token成功->开始上传语音:" + voiceSize);
                        String currTime = CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss:SSS");
                        LogUtil.i(TAG, "上传时间:" + currTime);
                        doUpload(bytes, qiNiuToken, onUpdateFinishListener);
                    } else {
                        CommonUtils.UIHelp.showLongToast(R.string.comment_fail);
                        String error = obj.getString("msg");
                        LogUtil.writeDebugLogToFile("请求七牛token失败" + error);
                        LogUtil.e(TAG, error);
                        if (onUpdateFinishListener != null) {
                            onUpdateFinishListener.onFail("请求七牛token失败");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.writeDebugLogToFile("请求七牛token失败" + content);
                    if (onUpdateFinishListener != null) {
                        onUpdateFinishListener.onFail(e.getMessage());
                    }
                }
            }
        });
    }

    private void doUpload(byte[] bytes, String qiNiuToken, final CommonUtils.OnUpdateFinishListener onUpdateFinishListener) {
        LogUtil.writeDebugLogToFile("开始上传语音到七牛");
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }
        // With a null key the service decides the stored name; the "key" field of the returned
        // JSON is what the listener receives.
        uploadManager.put(bytes, null, qiNiuToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject obj) {
                // A null response body is treated as failure, whatever the ResponseInfo says.
                if (obj == null) {
                    LogUtil.e(TAG, "语音上传失败");
                    LogUtil.writeDebugLogToFile("语音上传失败");
                    if (onUpdateFinishListener != null) {
                        onUpdateFinishListener.onFail("语音上传失败");
                    }
                    return;
                }
                try {
                    String currTime = CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss:SSS");
                    String VoiceKey = obj.getString("key");
                    LogUtil.i(TAG, "完成时间:" + currTime);
                    LogUtil.writeDebugLogToFile("语音上传成功:VoiceKey=" + VoiceKey);
                    LogUtil.i(TAG, "语音上传成功:VoiceKey=" + VoiceKey);
                    if (onUpdateFinishListener != null) {
                        onUpdateFinishListener.onFinish(VoiceKey);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (onUpdateFinishListener != null) {
                        onUpdateFinishListener.onFail("语音上传失败");
                    }
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                LogUtil.i(TAG, "语音上传: key=" + key + ";progress = " + percent);
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return false;
            }
        }));
    }

}
