/*
 * Runs Baidu push through the started app. PushPlugin init first posts a kept NO_RESULT, then OK
 * with the device ids. Binding fills KYMH.baiduPushParams, which GetPushParams returns, and sets a
 * flag in shared preferences. Delivered notifications carry a sound, and a click opens KYMH and
 * calls page JavaScript with the message's custom content.
 */
package com.galralix.jkly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.baidu.android.pushservice.PushManager;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppUtil;

/** Push through the started program. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final AppStart app = new AppStart();

    @Before
    public void reset() {
        PushManager.setNotificationBuilder(RuntimeEnvironment.getApplication(), 1, null); // the one builder it reads
    }

    /**
     * Returns the ids from init's second answer. The first answer must be NO_RESULT with
     * keepCallback set, so that the page's callback stays registered for the OK that follows.
     */
    private JSONObject init() throws Exception {
        Recorder cb = new Recorder(KYMH.mWebView);
        assertTrue(app.plugin("PushPlugin").execute("init", new JSONArray(), cb));
        PluginResult kept = cb.next();
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), kept.getStatus());
        assertTrue(kept.getKeepCallback());
        PluginResult r = cb.next();
        assertEquals(PluginResult.Status.OK.ordinal(), r.getStatus());
        return new JSONObject(r.getMessage());
    }

    @Test
    public void initAnswersStableIdsThatGetPushParamsReturns() throws Exception {
        app.start();
        JSONObject ids = init();
        assertEquals(3, ids.getInt("deviceType"));
        // Binding finishes asynchronously, so the test waits for KYMH to hold the params. The key
        // names differ from init's answer: channelid for channel_id and userid for user_id.
        AppStart.until("bind in the app", () -> KYMH.baiduPushParams != null);
        JSONObject params = KYMH.baiduPushParams;
        assertEquals(ids.getString("appid"), params.getString("appid"));
        assertEquals(ids.getString("channel_id"), params.getString("channelid"));
        assertEquals(ids.getString("user_id"), params.getString("userid"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("push_binding", Context.MODE_PRIVATE)
                .getBoolean("bound", false));

        Recorder get = new Recorder(KYMH.mWebView);
        assertTrue(app.plugin("GetPushParams").execute("getpushparams", new JSONArray(), get));
        assertEquals(params.toString(), get.next().getMessage());

        // After the screen is destroyed and the app restarted, init must answer the same user_id
        // and channel_id.
        app.controller.pause().stop().destroy();
        app.start();
        JSONObject again = init();
        assertEquals(ids.getString("user_id"), again.getString("user_id"));
        assertEquals(ids.getString("channel_id"), again.getString("channel_id"));
    }

    @Test
    public void notificationClickOpensTheAppAndReachesThePage() throws Exception {
        app.start();
        init();
        Application ctx = RuntimeEnvironment.getApplication();
        // A delivered message with no builder set shows the sound R.raw.notify.
        PushManager.deliver(ctx, "挂号提醒", "明天9:00就诊", "{\"k\":\"v\"}");
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.notify), shown.sound);
        // Clearing the earlier starts leaves only the screen started by the click.
        shadowOf(ctx).clearNextStartedActivities();
        shown.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(ctx).getNextStartedActivity();
        assertEquals(KYMH.class.getName(), started.getComponent().getClassName());
        // The custom content is passed into the JavaScript call unquoted, as an object literal.
        assertEquals("javascript:jsInterface.clickStatusBarPushMessage({\"k\":\"v\"})",
                shadowOf((WebView) KYMH.mWebView.getView()).getLastLoadedUrl());
    }

    @Test
    public void initPushBindsAndSetsTheNotificationStyle() throws Exception {
        app.start();
        Application ctx = RuntimeEnvironment.getApplication();
        // After initPush, notifications use R.raw.newplaninfo and R.drawable.icon instead of the
        // default sound.
        AppUtil.initPush(ctx);
        AppStart.until("bind in the app", () -> KYMH.baiduPushParams != null);
        PushManager.deliver(ctx, "t", "d", "");
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.newplaninfo), shown.sound);
        assertEquals(R.drawable.icon, shown.getSmallIcon().getResId());
    }
}
