// Stand-in for Baidu push's PushManager: binds locally, answers by the RECEIVE broadcast; deliver() shows a push.
package com.baidu.android.pushservice;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseArray;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public class PushManager {
    static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    static final String ACTION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
    static final String METHOD_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";
    static final String METHOD_BIND = "method_bind";
    private static final int ERROR_NO_API_KEY = 10001;
    private static final Random RANDOM = new Random();
    private static final SparseArray<CustomPushNotificationBuilder> builders = new SparseArray<>();

    public static void startWork(Context context, int loginType, String apiKey) {
        // Unlike the real service, no server is contacted and loginType is ignored: the bind reply
        // goes straight back as a RECEIVE broadcast to this app's own receivers.
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        intent.putExtra("method", METHOD_BIND);
        JSONObject content = new JSONObject();
        try {
            content.put("request_id", String.valueOf(RANDOM.nextInt(Integer.MAX_VALUE)));
            if (apiKey == null || apiKey.isEmpty()) {
                intent.putExtra("error_msg", ERROR_NO_API_KEY);
            } else {
                JSONObject params = new JSONObject();
                // The appid is derived from the apiKey's hash code rather than issued by the
                // service, so the same key always gives the same appid.
                params.put("appid", String.valueOf(apiKey.hashCode() & 0x7fffffff));
                params.put("channel_id", storedId(context, "channel_id"));
                params.put("user_id", storedId(context, "user_id"));
                content.put("response_params", params);
                intent.putExtra("error_msg", 0);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        intent.putExtra("content", content.toString().getBytes());
        context.sendBroadcast(intent);
    }

    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
        builders.put(id, builder);
    }

    /** A notification push as the service delivers it: shown with builder 1, then ARRIVED. */
    public static void deliver(Context context, String title, String description, String customContent) {
        String pkg = context.getPackageName();
        Intent click = new Intent(ACTION_CLICK).setPackage(pkg).putExtra("notification_title", title)
                .putExtra("notification_content", description).putExtra("extra_extra_custom_content", customContent);
        CustomPushNotificationBuilder builder = builders.get(1);
        if (builder != null) {
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(RANDOM.nextInt(Integer.MAX_VALUE), builder.build(context, title, description, pending));
        }
        context.sendBroadcast(new Intent(click).setAction(ACTION_RECEIVE).putExtra("method", METHOD_ARRIVED));
    }

    private static String storedId(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("baidu_pushservice", 0);
        String id = sp.getString(key, null);
        if (id == null) {
            // These ids are random and kept only in this app's own preferences, so they last
            // across binds.
            id = String.valueOf(Math.abs(RANDOM.nextLong()));
            sp.edit().putString(key, id).commit();
        }
        return id;
    }
}
