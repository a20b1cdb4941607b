/* Stand-in for Umeng's FeedbackAgent: there is no feedback server, so sync finds no replies. */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    /** Would fetch developer replies to the user's feedback. */
    public void sync() {
    }

    /** Would drop the default welcome line from the conversation. */
    public void removeWelcomeInfo() {
    }
}
