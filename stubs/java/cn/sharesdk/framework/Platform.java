// Stand-in for ShareSDK's sign-in platform (cn.sharesdk.framework.Platform).
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for ShareSDK's sign-in platform (cn.sharesdk.framework.Platform). There is no platform
 * app or page to ask: showUser authorises at once, as this platform's one user, whose id, name and
 * icon are derived from the platform name, and answers onComplete(ACTION_USER_INFOR) on its own
 * thread. removeAccount forgets the authorisation.
 */
public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private static final long EXPIRES_IN_SECONDS = 7200;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    /**
     * Web page or platform app: there is neither here, so this changes nothing.
     */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isClientValid() {
        return true;
    }

    public void showUser(String account) {
        final PlatformActionListener target = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!db.isValid()) {
                    authorize();
                }
                HashMap<String, Object> result = new HashMap<String, Object>();
                result.put("id", db.getUserId());
                result.put("nickname", db.getUserName());
                result.put("icon", db.getUserIcon());
                if (target != null) {
                    target.onComplete(Platform.this, ACTION_USER_INFOR, result);
                }
            }
        }, "ShareSDK-" + getName()).start();
    }

    private void authorize() {
        String userId = UUID.nameUUIDFromBytes(("platform user of " + getName()).getBytes())
                .toString().replace("-", "");
        db.put("userID", userId);
        db.put("nickname", getName() + " user");
        // a path the app puts the cloud's address before: the stand-in cloud serves it from its seed's blobs
        db.put("icon", "/files/avatar-" + getName().toLowerCase() + ".png");
        db.setExpiresIn(EXPIRES_IN_SECONDS);
        putPlatformValues(db);
    }

    /**
     * Values a platform keeps beside the user id.
     */
    protected void putPlatformValues(PlatformDb db) {
    }
}
