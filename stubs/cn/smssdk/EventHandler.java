/*
 * Stand-in for the Mob SMSSDK's EventHandler: registered with SMSSDK, it hears how each
 * verification-code request or submission ended.
 */
package cn.smssdk;

public class EventHandler {

    /**
     * event is SMSSDK.EVENT_*, result SMSSDK.RESULT_COMPLETE or RESULT_ERROR; on error data is
     * the Throwable.
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
