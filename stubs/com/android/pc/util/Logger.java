// Stand-in for LoonAndroid's Logger: writes to android.util.Log.
package com.android.pc.util;

import android.util.Log;

public class Logger {
    public void d(String msg) {
        Log.d("Ioc", msg);
    }
}
