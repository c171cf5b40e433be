// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

/**
 * Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ); it also keeps the user's openId.
 */
public class QQ extends Platform {
    public static final String NAME = "QQ";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected void putPlatformValues(PlatformDb db) {
        db.put("openId", db.getUserId());
    }
}
