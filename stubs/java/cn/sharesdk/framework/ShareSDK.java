// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK).
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK): one Platform per name, kept
 * with its authorisation; null for a name it does not know.
 */
public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (QQ.NAME.equals(name)) {
                platform = new QQ();
            } else if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo();
            } else if (GooglePlus.NAME.equals(name)) {
                platform = new GooglePlus();
            } else {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }
}
