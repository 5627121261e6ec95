/*
 * Drives the payment, share and sign-in plugins through the started KYMH screen under Robolectric
 * and checks the status and message each one posts back to the page. Each test calls a plugin
 * through the AppStart rule and gets a Recorder back. It then acts as the outside app: it installs
 * a fake package, builds the receiving screen from a crafted reply intent, or feeds a result back
 * through the shadow activity. Static state that outlives one screen is reset before every test.
 * relay returns a finished screen's result to KYMH and waits for the page's answer.
 */
package com.galralix.jkly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.elvadex.plugin.umengsocial.UmengSocialPlugin;
import com.galralix.jkly.payment.quyipay.QYPayActivity;
import com.galralix.jkly.payment.upmp.UpmpActivity;
import com.galralix.jkly.plugin.share.SharePlugin;
import com.galralix.jkly.share.weibo.WbResActivity;
import com.galralix.jkly.wxapi.WXEntryActivity;
import com.galralix.jkly.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.socialize.UMShareAPI;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AlipayPayment;
import unnamed.WxPayHelper;

/** Payment, share and sign-in as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class PayShareTest {
    /**
     * getStatus returns an int, so statuses are compared by ordinal.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();
    /**
     * WeChat's package name, used both to install the fake app and as the sender of every crafted
     * reply.
     */
    private static final String WEIXIN = "com.tencent.mm";

    /**
     * The rule supplies start, call, plugin, backend, requests and until, which every test here
     * relies on.
     */
    @Rule
    public final AppStart app = new AppStart();
    private KYMH kymh;

    @Before
    public void start() {
        AlipayPayment.paying = false;
        SharePlugin.callbackContext = null;
        UmengSocialPlugin.socialCallbackContext = null;
        PayTask.setNextResult(PayTask.CANCELLED);
        UMShareAPI.get(RuntimeEnvironment.getApplication()).release();
        kymh = app.start();
        // Granted up front, so no plugin call stops at a permission request.
        shadowOf(kymh.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A payment as the page sends it: order number, subject, body, amount, type, hospital, user. */
    private Recorder pay(String action, String orderNo) throws Exception {
        // The seven arguments follow the order in the comment above. Only the action and the order
        // number vary between tests.
        return app.call("PaymentPlugin", action, orderNo, "挂号费", "门诊 挂号", "0.01", "1", "H1", "U1");
    }

    /**
     * A string result's message is JSON-encoded, so quotes are stripped before comparing. For
     * example, "\"支付成功\"" becomes 支付成功. The expected message also serves as the assertion text.
     */
    private static void assertResult(int status, String message, PluginResult r) {
        assertEquals(message, status, r.getStatus());
        assertEquals(message, r.getMessage().replace("\"", ""));
    }

    /**
     * Registers a fake installed package with the shadow PackageManager so the app sees it as
     * present.
     */
    private void install(String pkg) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.metaData = new Bundle();
        if (WEIXIN.equals(pkg)) {
            // The SDK's private expected signature is read by reflection and copied onto the fake
            // WeChat package, so the package passes the SDK's signature check.
            Field sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            sign.setAccessible(true);
            pi.signatures = new Signature[]{new Signature((String) sign.get(null))};
            // The SDK reads these metadata keys from the installed package. The version value must
            // match the one sent in weixinReply.
            pi.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
            pi.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                    "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        }
        shadowOf(kymh.getPackageManager()).installPackage(pi);
    }

    /** WeChat's answer as WeChat sends it to the app's wxapi screen. */
    private static Intent weixinReply(BaseResp resp) {
        // The response is serialized into the bundle the way the SDK reads it back on the app's
        // wxapi screen.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://answer";
        // The checksum extra is computed from the same content, version and package values set
        // here, so all of them must change together.
        return new Intent().putExtras(bundle).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 0x28000000)
                .putExtra("_mmessage_appPackage", WEIXIN)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, WEIXIN))
                .putExtra("_wxapi_command_type", resp.getType());
    }

    private static BaseResp resp(BaseResp resp, int errCode) {
        // Returns the same object so a response can be built inline inside a call.
        resp.errCode = errCode;
        return resp;
    }

    private IntentForResult startedForResult() throws InterruptedException {
        // A one-element array lets the lambda hand out the found intent, since it cannot assign a
        // local variable.
        IntentForResult[] started = new IntentForResult[1];
        AppStart.until("a screen started for a result",
                () -> (started[0] = shadowOf(kymh).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /** Hands a screen's result back to KYMH as Android does, and takes the page's answer. */
    private PluginResult relay(IntentForResult started, Activity screen, Recorder cb) throws InterruptedException {
        // Android delivers a result only from a finished screen, so the screen must already be
        // finishing. receiveResult passes its result code and intent to KYMH, and the answer is
        // then read from the Recorder.
        assertTrue(screen.isFinishing());
        shadowOf(kymh).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return cb.next();
    }

    @Test
    public void alipayIsUnpaidUnlessTheTestSetsThePayAnswer() throws Exception {
        // Under the default CANCELLED answer the payment posts ERROR. The order string sent to
        // PayTask must carry the order number.
        PluginResult r = pay("alipay", "A1").next();
        assertEquals(ERROR, r.getStatus());
        assertTrue(PayTask.lastOrder(), PayTask.lastOrder().contains("out_trade_no=\"A1\""));
        // Waits for the first payment to clear its in-progress flag before the second one starts.
        AppStart.until("payment over", () -> !AlipayPayment.paying);

        // With this answer set, the same call posts OK with 交易处理成功！.
        PayTask.setNextResult("resultStatus={9000};memo={};result={out_trade_no=\"A2\";success=\"true\"}");
        assertResult(OK, "交易处理成功！", pay("alipay", "A2").next());
    }

    @Test
    public void wechatPayReachesWeChatAndItsAnswerReachesThePage() throws Exception {
        install(WEIXIN);
        // Error code 0 should post OK with 支付成功. Code -2 should post ERROR with 支付失败.
        for (int errCode : new int[]{0, -2}) {
            Recorder cb = pay("wxpay", "W" + errCode);
            Map<String, IntentForResult> starts = new HashMap<String, IntentForResult>();
            // Both WeChat's pay stub, named in the install metadata, and the app's own pay screen
            // are started for a result. Their order is not fixed, so they are collected by class
            // name.
            AppStart.until("the pay screen and WeChat started", () -> {
                IntentForResult next = shadowOf(kymh).getNextStartedActivityForResult();
                if (next != null) {
                    starts.put(next.intent.getComponent().getClassName(), next);
                }
                return starts.size() == 2;
            });
            assertTrue(starts.containsKey("com.tencent.mm.plugin.base.stub.WXPayEntryActivity"));
            IntentForResult started = starts.get(WXPayEntryActivity.class.getName());
            // The backend must have recorded the order with the subject passed in by pay.
            assertEquals("挂号费", app.backend.orders.get("W" + errCode).get("SUBJECT"));
            // The app's pay screen is built from WeChat's reply rather than from the started
            // intent.
            Activity screen = Robolectric.buildActivity(WXPayEntryActivity.class,
                    weixinReply(resp(new PayResp(), errCode))).setup().get();
            assertResult(errCode == 0 ? OK : ERROR, errCode == 0 ? "支付成功" : "支付失败", relay(started, screen, cb));
        }
    }

    @Test
    public void withoutWeChatNothingIsPaidAndARefusalReachesThePage() throws Exception {
        Recorder cb = pay("wxpay", "W1");
        // With no WeChat installed, the plugin only shows a toast. No screen starts and the page
        // gets no answer.
        AppStart.until("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您需要下载或安装最新的微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(kymh).getNextStartedActivityForResult());
        assertTrue(cb.results.isEmpty());

        // An empty order number is refused at once with ERROR.
        assertResult(ERROR, "数据处理异常", pay("wxpay", "").next());
    }

    @Test
    public void unionPayOffersTheInstallWhenAbsentAndRelaysItsAnswer() throws Exception {
        // With no UnionPay package installed, UpmpActivity finishes with ERROR 下载银联插件 and leaves
        // an install dialog showing.
        Recorder cb = pay("uppay", "U1");
        IntentForResult started = startedForResult();
        Activity screen = Robolectric.buildActivity(UpmpActivity.class, started.intent).setup().get();
        assertResult(ERROR, "下载银联插件", relay(started, screen, cb));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        install("com.unionpay.uppay");
        // Each case is an action, the pay_result UnionPay returns, and the expected message. Only
        // success posts OK.
        String[][] cases = {{"uppay", "cancel", "用户取消了支付"}, {"qypay", "success", "支付成功！"}, {"qypay", "fail", "支付失败！"}};
        for (String[] c : cases) {
            cb = pay(c[0], "U" + c[1]);
            started = startedForResult();
            Class<? extends Activity> cls = c[0].equals("uppay") ? UpmpActivity.class : QYPayActivity.class;
            assertEquals(cls.getName(), started.intent.getComponent().getClassName());
            screen = Robolectric.buildActivity(cls, started.intent).setup().get();
            // The screen must start UnionPay with the backend's tn for this order as paydata.
            IntentForResult toUnionPay = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals("com.unionpay.uppay", toUnionPay.intent.getComponent().getPackageName());
            assertEquals(app.backend.orders.get("U" + c[1]).get("tn"), toUnionPay.intent.getStringExtra("paydata"));
            // UnionPay's reply goes to the pay screen first. The screen then finishes, and relay
            // passes the result on to KYMH.
            shadowOf(screen).receiveResult(toUnionPay.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", c[1]));
            assertResult(c[1].equals("success") ? OK : ERROR, c[2], relay(started, screen, cb));
        }
    }

    @Test
    public void wrongArgumentCountsAreRefused() throws Exception {
        Recorder cb = new Recorder(KYMH.mWebView);
        // Three arguments instead of seven: execute returns false, posts ERROR, and sends no
        // request to the backend.
        assertFalse(app.plugin("PaymentPlugin").execute("alipay", new JSONArray().put("A1").put("x").put("y"), cb));
        assertEquals(ERROR, cb.results.poll().getStatus());
        assertEquals(0, app.requests("PaymentActionC"));
    }

    @Test
    public void tradeQueryAnswersUnpaid() throws Exception {
        // Creates order Q1 with the backend so that a query can find it.
        pay("alipay", "Q1").next();
        Recorder cb = new Recorder(KYMH.mWebView);
        Map<String, String> order = new HashMap<String, String>();
        order.put("out_trade_no", "Q1");
        // Querying the known but unpaid order Q1 posts ERROR 支付失败 after exactly one query request.
        new WxPayHelper(app.plugin("PaymentPlugin"), order, cb).queryPayStatus();
        assertResult(ERROR, "支付失败", cb.results.poll());
        assertEquals(1, app.requests("op=singleTradeQuery&loc=c&out_trade_no=Q1"));

        // Q2 was never sent as a payment. The query shows a toast and posts ERROR with the same
        // text.
        order.put("out_trade_no", "Q2");
        new WxPayHelper(app.plugin("PaymentPlugin"), order, cb).queryPayStatus();
        AppStart.until("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付异常，请确认是否正确支付！", ShadowToast.getTextOfLatestToast());
        assertResult(ERROR, "支付异常，请确认是否正确支付！", cb.results.poll());
    }

    @Test
    public void weiboShareAnswersAndFailsCleanlyWithoutWeibo() throws Exception {
        // Without Weibo installed, WbResActivity shows a toast and finishes, and the page gets no
        // answer.
        Recorder cb = app.call("SharePlugin", "weiboshare", "http://example.org/a", "标题", "说明");
        Activity screen = Robolectric.buildActivity(WbResActivity.class, startedForResult().intent).setup().get();
        assertEquals("分享到微博失败,请下载并安装最新的微博客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertTrue(cb.results.isEmpty());

        install("com.sina.weibo");
        // The array is indexed by the Weibo error code. Code 0 posts OK with "0", code 1 posts
        // ERROR with "2", and code 2 posts ERROR with "1".
        String[] answers = {"0", "2", "1"};
        for (int code = 0; code < answers.length; code++) {
            cb = app.call("SharePlugin", "weiboshare", "http://example.org/a", "标题", "说明");
            ActivityController<WbResActivity> wb = Robolectric.buildActivity(WbResActivity.class, startedForResult().intent).setup();
            assertEquals("com.sina.weibo", shadowOf(wb.get()).getNextStartedActivity().getPackage());
            // While Weibo is in front, the share screen is stopped but not finishing. Weibo's
            // answer then reaches it through onNewIntent.
            assertFalse(wb.pause().stop().get().isFinishing());
            wb.newIntent(new Intent().putExtra("_weibo_resp_errcode", code));
            assertResult(code == 0 ? OK : ERROR, answers[code], cb.results.poll());
        }
    }

    @Test
    public void signInAndShareWithoutTheAppAnswer3() throws Exception {
        // With neither app installed, sign-in and share both post ERROR "3".
        assertResult(ERROR, "3", app.call("UmengSocialPlugin", "auth", "weixin").next());
        assertResult(ERROR, "3", app.call("UmengSocialPlugin", "share", "weixinhy", "http://example.org/a", "t", "d", "").next());
        Recorder cb = new Recorder(KYMH.mWebView);
        // execute returns false for sign-in through weibo.
        assertFalse(app.plugin("UmengSocialPlugin").execute("auth", new JSONArray().put("weibo"), cb));
    }

    @Test
    public void qqSignInAndQZoneShareGoThroughTheQQApp() throws Exception {
        install("com.tencent.mobileqq");
        Recorder cb = app.call("UmengSocialPlugin", "auth", "qq");
        IntentForResult started = startedForResult();
        // QQ sign-in starts the QQ app for a result, and the openid QQ returns reaches the page
        // inside a JSON object.
        assertEquals("com.tencent.mobileqq", started.intent.getPackage());
        shadowOf(kymh).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("openid", "O1"));
        PluginResult r = cb.next();
        assertEquals(OK, r.getStatus());
        assertEquals("O1", new JSONObject(r.getMessage()).getString("openid"));

        cb = app.call("UmengSocialPlugin", "share", "qzone", "http://example.org/a", "t", "d", "");
        started = startedForResult();
        assertEquals("http://example.org/a", started.intent.getStringExtra("url"));
        // A cancelled QZone share posts ERROR "2".
        shadowOf(kymh).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertResult(ERROR, "2", cb.next());
    }

    @Test
    public void weChatSignInAndShareAnswerWithThePluginCodes() throws Exception {
        install(WEIXIN);
        // Paired by index with answers. ERR_OK posts OK with the auth code, ERR_USER_CANCEL posts
        // "2", and ERR_AUTH_DENIED posts "1".
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED};
        String[] answers = {null, "2", "1"};
        for (int i = 0; i < codes.length; i++) {
            Recorder cb = app.call("UmengSocialPlugin", "auth", "weixin");
            SendAuth.Resp auth = new SendAuth.Resp();
            // The code varies per round, so only the first round can return C0.
            auth.code = "C" + i;
            Robolectric.buildActivity(WXEntryActivity.class, weixinReply(resp(auth, codes[i]))).setup();
            PluginResult r = cb.next();
            if (answers[i] == null) {
                assertEquals(OK, r.getStatus());
                assertEquals("C0", new JSONObject(r.getMessage()).getString("code"));
            } else {
                assertResult(ERROR, answers[i], r);
            }
        }
        // The last argument is the string "null". A moments share that WeChat accepts with code 0
        // posts OK "0".
        Recorder cb = app.call("UmengSocialPlugin", "share", "weixincircle", "http://example.org/a", "t", "d", "null");
        Robolectric.buildActivity(WXEntryActivity.class, weixinReply(resp(new SendMessageToWX.Resp(), 0))).setup();
        assertResult(OK, "0", cb.next());
    }

    @Test
    public void weChatPayAnswerReachesThePayScreenStoppedUnderWeChat() throws Exception {
        install(WEIXIN);
        Recorder cb = pay("wxpay", "W2");
        IntentForResult started = startedForResult();
        // The pay screen is the one KYMH waits on, so it is the one that must be found.
        if (!WXPayEntryActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
            started = startedForResult(); // WeChat's own screen came first
        }
        assertEquals(WXPayEntryActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<WXPayEntryActivity> screen = Robolectric.buildActivity(WXPayEntryActivity.class, started.intent).setup();
        // Pausing and stopping mimic WeChat covering the pay screen. The screen must stay alive so
        // the reply can arrive through onNewIntent.
        assertFalse(screen.pause().stop().get().isFinishing());
        screen.newIntent(weixinReply(resp(new PayResp(), 0)));
        assertResult(OK, "支付成功", relay(started, screen.get(), cb));
    }
}
