// Stand-in for SMSSDK's event receiver (cn.smssdk.EventHandler).
package cn.smssdk;

/**
 * Stand-in for SMSSDK's event receiver (cn.smssdk.EventHandler): registered with
 * SMSSDK.registerEventHandler, told the result of each request on the SDK's thread.
 */
public class EventHandler {

    /**
     * result is SMSSDK.RESULT_COMPLETE or RESULT_ERROR; data is never null (a Throwable on error).
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
