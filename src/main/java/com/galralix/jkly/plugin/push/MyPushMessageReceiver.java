/*
 * Handles callbacks from the push library's receiver. onBind publishes the app, channel and user
 * ids in KYMH.baiduPushParams and marks the device bound on success, while onUnbind clears that
 * mark in PushBindingStore. A tapped notification with custom content brings KYMH to the front and
 * passes the content to JavaScript as "clickStatusBarPushMessage". The message, arrival and tag
 * callbacks only log, and every callback ends in updateContent, which also only logs.
 */
package com.galralix.jkly.plugin.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.galralix.jkly.KYMH;

import java.util.List;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BridgeUtils;
import unnamed.PushBindingStore;

/**
 * BaiduPush 接收器,用于处理推送消息
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
    /**
     * The class's simple name, used as the log tag.
     */
    public static final String LOG_TAG = MyPushMessageReceiver.class
            .getSimpleName();

    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        LOG.d(LOG_TAG, "百度推送设备info：" + responseString);
        try {
            JSONObject params = new JSONObject();
            params.put("appid", appid);
            params.put("channelid", channelId);
            params.put("userid", userId);
            // deviceType 3 matches the value PushPlugin adds to push results.
            params.put("deviceType", 3);
            // Replaced on every bind, failed ones included, since it is set before errorCode is
            // checked.
            KYMH.baiduPushParams = params;
        } catch (JSONException e) {
            LOG.e(LOG_TAG, "百度推送绑定失败", e);
        }
        // 绑定成功，设置已绑定flag
        if (errorCode == 0) {
            // Only a zero errorCode counts as success.
            PushBindingStore.setBound(context, true);
        }
        updateContent(context, responseString);
    }

    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        String messageString = "透传消息 onMessage=\"" + message
                + "\" customContentString=" + customContentString;
        LOG.d(LOG_TAG, messageString);

        // 自定义内容获取方式，mykey和myvalue对应透传消息推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            // Null or empty custom content skips parsing.
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                // isNull is true both when "mykey" is absent and when it holds JSON null, so
                // getString is reached in neither case.
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                // Malformed custom content is logged and not rethrown, so the callback still
                // reaches updateContent.
                LOG.e(LOG_TAG, "customContentString：" + customContentString, e);
            }
        }
        updateContent(context, messageString);
    }

    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知到达 onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        LOG.d(LOG_TAG, notifyString);

        // 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                // Same lookup as in onMessage, applied to notification content.
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                LOG.e(LOG_TAG, "customContentString：" + customContentString, e);
            }
        }
        updateContent(context, notifyString);
    }

    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知点击 onNotificationClicked title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        LOG.d(LOG_TAG, notifyString);

        // 打开应用，并把自定义内容传给页面
        if (!TextUtils.isEmpty(customContentString)) {
            // Nothing is opened or forwarded when the notification carries no custom content.
            try {
                final Intent intent = new Intent();
                // Required because the context comes from a receiver, which has no task to start
                // the activity in.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, KYMH.class);
                // The activity starts before the content is parsed, so malformed JSON still opens
                // the app but sends nothing to JavaScript.
                context.startActivity(intent);
                JSONObject params = new JSONObject(customContentString);
                // The parsed object is handed to JavaScript under the name
                // "clickStatusBarPushMessage".
                BridgeUtils.callJsObject(params,"clickStatusBarPushMessage");
            } catch (JSONException e) {
                LOG.e(LOG_TAG, "customContentString：" + customContentString, e);
            }
        }
        updateContent(context, notifyString);
    }

    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " successTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        LOG.d(LOG_TAG, responseString);
        // Tag callbacks only log, and errorCode is not acted on.
        updateContent(context, responseString);
    }

    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " successTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        LOG.d(LOG_TAG, responseString);
        updateContent(context, responseString);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        LOG.d(LOG_TAG, responseString);
        updateContent(context, responseString);
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        LOG.d(LOG_TAG, responseString);

        // 解绑定成功，设置未绑定flag
        if (errorCode == 0) {
            // Unlike onBind, this leaves KYMH.baiduPushParams as it was.
            PushBindingStore.setBound(context, false);
        }
        updateContent(context, responseString);
    }

    /**
     * Logs only a fixed text; content is not used, so each callback's details appear only in its
     * own log line.
     */
    private void updateContent(Context context, String content) {
        LOG.d(LOG_TAG, "updateContent");
    }

}
