// Stand-in for Umeng U-Share's platform names (sign-in/share service).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only four platforms here; U-Share's SHARE_MEDIA names many more.
     */
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
