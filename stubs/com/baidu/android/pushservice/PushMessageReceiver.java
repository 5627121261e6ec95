// Stand-in for Baidu push's PushMessageReceiver: turns the service's broadcasts into its callbacks.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
                                String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
                                   String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
                                   String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
                                               String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description,
                                               String customContentString);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only MESSAGE, CLICK, ARRIVED and bind broadcasts are dispatched, so this stub never
        // calls onUnbind, onSetTags, onDelTags or onListTags.
        String action = intent.getAction();
        String title = intent.getStringExtra("notification_title");
        String description = intent.getStringExtra("notification_content");
        String custom = intent.getStringExtra("extra_extra_custom_content");
        if (PushManager.ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra("message_string"), custom);
        } else if (PushManager.ACTION_CLICK.equals(action)) {
            onNotificationClicked(context, title, description, custom);
        } else if (PushManager.ACTION_RECEIVE.equals(action)) {
            String method = intent.getStringExtra("method");
            if (PushManager.METHOD_ARRIVED.equals(method)) {
                onNotificationArrived(context, title, description, custom);
            } else if (PushManager.METHOD_BIND.equals(method)) {
                bind(context, intent);
            }
        }
    }

    private void bind(Context context, Intent intent) {
        String requestId = null;
        JSONObject params = new JSONObject();
        byte[] content = intent.getByteArrayExtra("content");
        try {
            // A missing content extra counts as an empty reply, so onBind gets null ids and a null
            // request id.
            JSONObject reply = new JSONObject(content == null ? "{}" : new String(content));
            requestId = reply.optString("request_id", null);
            if (reply.has("response_params")) {
                params = reply.getJSONObject("response_params");
            }
        } catch (JSONException e) {
            // not the service's reply format: the callback gets no ids
        }
        onBind(context, intent.getIntExtra("error_msg", 0), params.optString("appid", null),
                params.optString("user_id", null), params.optString("channel_id", null), requestId);
    }
}
