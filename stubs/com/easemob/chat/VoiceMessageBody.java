/* Stand-in for the Easemob chat SDK's VoiceMessageBody: a recorded voice file and its length.
 * The in-memory chat stand-in has no file server: sender and receiver share the same file. */
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {
    private final String localUrl;
    private final String remoteUrl;
    private final int length;

    /**
     * @param voiceFile the recorded file
     * @param length    its length in seconds
     */
    public VoiceMessageBody(File voiceFile, int length) {
        this.localUrl = voiceFile.getAbsolutePath();
        // No upload server: the file itself is where it can be fetched from.
        this.remoteUrl = voiceFile.toURI().toString();
        this.length = length;
    }

    /**
     * @return the length in seconds
     */
    public int getLength() {
        return length;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    @Override
    public String toString() {
        return "voice:" + localUrl + "," + length + "s";
    }
}
