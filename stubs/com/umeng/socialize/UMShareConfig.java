// Stand-in for Umeng U-Share's UMShareConfig: the share settings, which the stand-in does not use.
package com.umeng.socialize;

public class UMShareConfig {

    /**
     * The flag is ignored in this stub, unlike U-Share, whose config keeps it.
     */
    public void isNeedAuthOnGetUserInfo(boolean need) {
    }
}
