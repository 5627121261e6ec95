// Stands in for the NetEase NIM SDK (local in-memory engine in com.netease.nimlib.local).
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.local.LocalClient;
import com.netease.nimlib.sdk.auth.LoginInfo;

/** Entry point: init, services and the connection status. */
public class NIMClient {
    /**
     * info is ignored in this stub, while the SDK uses it to log in automatically.
     */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        LocalClient.init(context, options);
    }

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(LocalClient.get());
    }

    public static StatusCode getStatus() {
        return LocalClient.get().getStatus();
    }

    public static void toggleNotification(boolean on) {
        LocalClient.get().notificationOn = on;
    }
}
