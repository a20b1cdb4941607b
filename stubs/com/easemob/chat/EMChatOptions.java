/* Stand-in for the Easemob chat SDK's EMChatOptions: the notification and speaker settings of the
 * in-memory chat stand-in, kept as set. */
package com.easemob.chat;

public class EMChatOptions {
    private boolean notifyBySoundAndVibrate = true;
    private boolean noticeBySound = true;
    private boolean noticedByVibrate = true;
    private boolean showNotificationInBackground = true;
    private boolean useSpeaker = true;
    private OnNotificationClickListener onNotificationClickListener;

    EMChatOptions() {
    }

    /**
     * The master switch of new-message notices.
     */
    public void setNotifyBySoundAndVibrate(boolean notify) {
        notifyBySoundAndVibrate = notify;
    }

    public void setNoticeBySound(boolean sound) {
        noticeBySound = sound;
    }

    public void setNoticedByVibrate(boolean vibrate) {
        noticedByVibrate = vibrate;
    }

    public void setShowNotificationInBackgroud(boolean show) {
        showNotificationInBackground = show;
    }

    public void setOnNotificationClickListener(OnNotificationClickListener listener) {
        onNotificationClickListener = listener;
    }

    /**
     * @return true to play voice messages on the speaker, false for the earpiece
     */
    public boolean getUseSpeaker() {
        return useSpeaker;
    }
}
