// Stand-in for ShareSDK's WeChat platform (cn.sharesdk.wechat.friends.Wechat).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

/**
 * Stand-in for ShareSDK's WeChat platform (cn.sharesdk.wechat.friends.Wechat); it also keeps the
 * user's unionid.
 */
public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected void putPlatformValues(PlatformDb db) {
        db.put("unionid", db.getUserId());
    }
}
