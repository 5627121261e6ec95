/*
 * Drives the SplashScreen plugin and the startup ad through the AppStart rule. An ad is set up in
 * one of two ways: ad settings and an image are written under app.backendDir, or an ad is stored
 * directly in the AdInfoPreferences file. The activity is then started, and the main Looper is
 * advanced with idle to step through the splash delay and the ad countdown. Helpers read the
 * plugin's private splashDialog field and the latest CountdownDialog. The tests check which
 * dialogs show, how many ad requests were made and what reached KYMH.mWebView.
 */
package com.galralix.jkly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.splashscreen.ad.CountdownDialog;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The splash screen and the startup ad. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Request substring that app.requests counts for the startup ad query.
     */
    private static final String AD_REQUEST = "op=getStartupAdInfo";
    /**
     * One day in milliseconds, 24 * 3600 * 1000 = 86,400,000; the L suffix makes the product long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Rule
    public final AppStart app = new AppStart();

    /**
     * The splash drawable's bytes serve as a valid PNG wherever an ad image is needed.
     */
    private static byte[] png() throws Exception {
        return Files.readAllBytes(Paths.get("src/main/res/drawable/screen.png"));
    }

    private static SharedPreferences adPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AdInfoPreferences", 0);
    }

    /**
     * Returns null once the plugin has hidden the splash, which the tests assert after each hide.
     */
    private Dialog splash() {
        return (Dialog) AppStart.field(app.plugin("SplashScreen"), "splashDialog");
    }

    private int splashImageRes() {
        // Assumes the image is the first child of the dialog's content view.
        ImageView image = (ImageView) ((ViewGroup) splash().findViewById(android.R.id.content)).getChildAt(0);
        // getCreatedFromResId gives the resource id the drawable came from, so a test can tell the
        // default screen image apart from a loaded ad image.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A stored ad in its time window, with its image, as AdInfoManager keeps it. */
    private static void storedAd(int detailUrlType) throws Exception {
        // The file name has to match the imgName value stored below.
        File img = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ad/ad.png");
        img.getParentFile().mkdirs();
        Files.write(img.toPath(), png());
        long now = System.currentTimeMillis();
        // The window runs from now - DAY to now + DAY, so the current time falls inside it; with
        // showDur 5 the skip label starts at 5.
        adPrefs().edit().putInt("isShowAd", 1).putString("imgName", "ad.png").putInt("showDur", 5)
                .putString("detailUrl", "https://example.org/ad").putString("detailUrlArgs", "id=7")
                .putInt("detailUrlType", detailUrlType).putLong("startTime", now - DAY).putLong("endTime", now + DAY)
                .commit();
    }

    private static CountdownDialog countdown() {
        return (CountdownDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void splashHidesAfterItsDelayThenTheStartupAdIsStoredAndShownOnTheNextStart() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // The image.2 entry names ad_mdpi.png, which matches the imgType=2 sent in the request,
        // and it is the file later stored on the device.
        String settings = "show=1\nimage=ad.png\nimage.2=ad_mdpi.png\ndetailUrl=https://example.org/ad\n"
                + "detailUrlArgs=id=7\ndetailUrlType=1\nshowDur=5\nstartTime=" + f.format(new Date(now - DAY))
                + "\nendTime=" + f.format(new Date(now + DAY)) + "\n";
        Files.write(new File(app.backendDir, "ad/com.galralix.jkly.properties").toPath(),
                settings.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(app.backendDir, "ad/ad_mdpi.png").toPath(), png());

        app.start();
        assertTrue(splash().isShowing());
        assertEquals(R.drawable.screen, splashImageRes());
        // Two seconds into the 3 s delay, the splash is still showing and no ad request has gone
        // out.
        idle(2);
        assertTrue(splash().isShowing());
        assertEquals(0, app.requests(AD_REQUEST));

        // The third second ends the delay and hides the splash; only after that is the ad request
        // made.
        idle(1);
        assertNull(splash());
        // The request is awaited with AppStart.until rather than asserted at once.
        AppStart.until("ad request", () -> app.requests(AD_REQUEST) == 1);
        assertTrue(app.backend.requests.toString(), app.requests("&platform=2&packageName=com.galralix.jkly&imgType=2") == 1);
        File img = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ad/ad_mdpi.png");
        AppStart.until("ad stored", () -> adPrefs().getInt("isShowAd", 0) == 1 && img.length() > 0);
        assertEquals("ad_mdpi.png", adPrefs().getString("imgName", ""));
        assertEquals("https://example.org/ad", adPrefs().getString("detailUrl", ""));
        assertEquals(5, adPrefs().getInt("showDur", 0));

        // A full teardown and a fresh start make the second launch read the stored ad.
        app.controller.pause().stop().destroy();
        app.start();
        // Any drawable other than screen means the ad image has replaced the default.
        assertNotEquals(R.drawable.screen, splashImageRes());
        assertTrue(countdown().isShowing());
    }

    @Test
    public void theCountdownTicksOnTheSkipLabelAndItsEndHidesTheSplash() throws Exception {
        storedAd(0);
        app.start();
        CountdownDialog ad = countdown();
        assertEquals("跳过 5", ad.skipAd.getText().toString());
        // The label counts down once a second: 5 at start, then 4 after one second.
        idle(1);
        assertEquals("跳过 4", ad.skipAd.getText().toString());
        // At 4 s in total the 3 s delay has passed, yet the splash stays because an ad is showing.
        idle(3);
        assertTrue("no auto-hide under an ad", splash().isShowing());

        // At 6 s in total the 5 s countdown has ended, which closes the ad and hides the splash.
        idle(2);
        assertFalse(ad.isShowing());
        assertNull(splash());
        AppStart.until("ad request after the hide", () -> app.requests(AD_REQUEST) == 1);
    }

    @Test
    public void skipClosesTheAdAndHidesTheSplashOnce() throws Exception {
        storedAd(0);
        app.start();
        CountdownDialog ad = countdown();
        ad.skipAd.performClick();
        assertFalse(ad.isShowing());
        assertNull(splash());
        AppStart.until("ad request after the hide", () -> app.requests(AD_REQUEST) == 1);
        // Ten simulated seconds plus a real pause give any leftover countdown or background
        // request a chance to run; the count must stay at 1.
        idle(10);
        Thread.sleep(200);
        assertEquals("the stopped countdown hides nothing more", 1, app.requests(AD_REQUEST));
    }

    @Test
    public void aTapOnTheAdRecordsTheClickAndHandsItsDetailToThePage() throws Exception {
        storedAd(1);
        app.start();
        CountdownDialog ad = countdown();
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP event sent straight to the dialog counts as the tap on the ad that this
        // test needs.
        ad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, -500, -500, 0));

        assertFalse(ad.isShowing());
        assertNull(splash());
        // The detail reaches the page as a javascript: URL loaded into the WebView, so getUrl
        // returns that call.
        String js = KYMH.mWebView.getUrl();
        assertTrue(js, js.startsWith("javascript:jsInterface.clickStartupAd({"));
        // The JSON argument is cut out from the first { to the last }.
        JSONObject detail = new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
        assertEquals("https://example.org/ad", detail.getString("detailUrl"));
        assertEquals("id=7", detail.getString("detailUrlArgs"));
        assertEquals(1, detail.getInt("detailUrlType"));
        AppStart.until("click recorded", () -> app.backend.records.size() == 1);
        JSONObject record = app.backend.records.get(0);
        assertEquals("startupPage", record.getString("PAGE_CODE"));
        assertEquals("clickStartupAd", record.getString("ELEMENT_CODE"));
    }

    @Test
    public void thePageHidesAndShowsTheSplash() throws Exception {
        app.start();
        CordovaPlugin plugin = app.plugin("SplashScreen");
        Recorder cb = new Recorder(KYMH.mWebView);
        assertTrue(plugin.execute("hide", new JSONArray(), cb));
        assertNull(splash());
        AppStart.until("ad request after the hide", () -> app.requests(AD_REQUEST) == 1);

        assertTrue(plugin.execute("show", new JSONArray(), cb));
        assertTrue(splash().isShowing());
        // A splash shown on the page's request has no timed hide, so it still shows after 5 s.
        idle(5);
        assertTrue("a shown splash waits for the page", splash().isShowing());
        // An unknown action returns false.
        assertFalse(plugin.execute("other", new JSONArray(), cb));
    }
}
