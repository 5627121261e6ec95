// Stand-in for Umeng U-Share's PlatformConfig: keeps the WeChat app id, the one platform key it uses.
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinAppId;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }

    /**
     * Both keys are dropped here, unlike U-Share, which keeps them for QQ and QZone.
     */
    public static void setQQZone(String appId, String appKey) {
    }
}
