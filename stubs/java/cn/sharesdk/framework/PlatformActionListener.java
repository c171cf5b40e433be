// Stand-in for ShareSDK's result listener (cn.sharesdk.framework.PlatformActionListener).
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's result listener (cn.sharesdk.framework.PlatformActionListener), called
 * on the SDK's thread.
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
