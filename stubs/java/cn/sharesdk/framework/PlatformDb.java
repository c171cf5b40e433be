// Stand-in for ShareSDK's stored authorisation of one platform (cn.sharesdk.framework.PlatformDb).
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK's stored authorisation of one platform (cn.sharesdk.framework.PlatformDb):
 * the signed-in user's id, name and icon, and platform-specific values by key.
 */
public class PlatformDb {
    private final Map<String, String> values = new HashMap<String, String>();
    private long expiresIn;

    public synchronized String get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    /**
     * Seconds the authorisation stays valid.
     */
    public synchronized long getExpiresIn() {
        return expiresIn;
    }

    synchronized void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public synchronized boolean isValid() {
        return values.containsKey("userID");
    }

    synchronized void removeAccount() {
        values.clear();
        expiresIn = 0;
    }
}
