// Stand-in for Umeng analytics' MobclickAgent: records the last resume and pause times locally.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    static long lastResume;
    static long lastPause;

    public static void onResume(Context context) {
        lastResume = System.currentTimeMillis();
    }

    public static void onPause(Context context) {
        lastPause = System.currentTimeMillis();
    }
}
