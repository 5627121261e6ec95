// Stand-in for Umeng U-Share's UMShareAPI: one instance per process, holding the share settings.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;
    Context context;
    UMShareConfig config = new UMShareConfig();

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    /** A platform's activity answers here; no platform call is waiting yet. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
