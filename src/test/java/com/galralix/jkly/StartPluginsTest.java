/*
 * Calls the VersionCheck, UMengChannelPlugin and PublicPlugin plugins through execute, as the page
 * does. AppStart starts KYMH, and files under app.backendDir act as the server's release contents.
 * A Recorder bound to KYMH.mWebView collects each PluginResult, so the tests can check status
 * ordinals and messages. Robolectric's activity shadow records the intents the plugins start.
 */
package com.galralix.jkly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start's plugins as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class StartPluginsTest {
    /**
     * getStatus returns an int, so statuses are compared by ordinal.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();

    @Rule
    public final AppStart app = new AppStart();

    @Test
    public void versionCheckFromJs() throws Exception {
        // An app-2.apk release is newer than the running apkVersion 1, so the reported flag
        // becomes "1".
        Files.write(new File(app.backendDir, "release/app-2.apk").toPath(), new byte[]{1});
        KYMH kymh = app.start();
        // The test waits for the check made at start before calling the plugin, so later request
        // counts are not mixed with it.
        AppStart.until("start check", () -> app.requests("op=checkUpdateDetails") == 1);
        CordovaPlugin plugin = app.plugin("VersionCheck");

        Recorder flag = new Recorder(KYMH.mWebView);
        assertTrue(plugin.execute("newVersionFlag", new JSONArray(), flag));
        PluginResult r = flag.next();
        assertEquals(OK, r.getStatus());
        assertEquals("1", r.getMessage());
        // The flag is already false by now, because the start's check has finished.
        assertEquals(false, AppStart.field(kymh, "isCheckingNewVersion"));

        Recorder check = new Recorder(KYMH.mWebView);
        // The argument becomes KYMH.loginUserId and is sent as the userId of the next check
        // request.
        assertTrue(plugin.execute("versionCheck", new JSONArray().put("u42"), check));
        assertEquals(OK, check.results.poll().getStatus());
        assertEquals("u42", KYMH.loginUserId);
        AppStart.until("check with the user", () -> app.requests("&userId=u42&") == 1);

        Recorder other = new Recorder(KYMH.mWebView);
        assertFalse(plugin.execute("other", new JSONArray(), other));
        // poll takes the next queued result, or null if none is queued.
        r = other.results.poll();
        assertEquals(PluginResult.Status.ERROR.ordinal(), r.getStatus());
        assertEquals("action not match", r.getStrMessage());
    }

    @Test
    public void channelFromTheApkEntryElseFromTheMetaData() throws Exception {
        KYMH kymh = app.start();
        CordovaPlugin plugin = app.plugin("UMengChannelPlugin");
        Recorder cb = new Recorder(KYMH.mWebView);
        assertTrue(plugin.execute("getUMengChannel", new JSONArray(), cb));
        // With no channel entry in the APK, the answer comes from the meta-data value "official".
        assertEquals("official", cb.results.poll().getStrMessage());

        // An empty entry named META-INF/qychannel_store7 in the APK at sourceDir yields the
        // channel store7, the part after qychannel_.
        File apk = AppStart.zip(new File(app.backendDir, "base.apk"), "META-INF/qychannel_store7", "");
        kymh.getApplicationInfo().sourceDir = apk.getPath();
        cb = new Recorder(KYMH.mWebView);
        assertTrue(plugin.execute("getUMengChannel", new JSONArray(), cb));
        assertEquals("store7", cb.results.poll().getStrMessage());
    }

    @Test
    public void publicPluginCalls() throws Exception {
        // getparams answers the extra's array with 69 appended, the same userSource value that the
        // version request carries.
        KYMH kymh = app.start(new Intent(RuntimeEnvironment.getApplication(), KYMH.class)
                .putExtra("thirdPartyParamsArray", new String[]{"a", "b"}));
        CordovaPlugin plugin = app.plugin("PublicPlugin");
        Recorder cb = new Recorder(KYMH.mWebView);
        assertTrue(plugin.execute("getparams", new JSONArray(), cb));
        assertEquals("[a, b, 69]", cb.results.poll().getStrMessage());

        assertTrue(plugin.execute("gohome", new JSONArray(), cb));
        Intent home = shadowOf(kymh).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // Spaces around the URL are trimmed before the VIEW intent is built.
        assertTrue(plugin.execute("openOutBrowser", new JSONArray().put("{\"url\":\" https://example.org/a \"}"), cb));
        Intent view = shadowOf(kymh).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/a", view.getDataString());
        // A file: URL starts no activity.
        assertTrue(plugin.execute("openOutBrowser", new JSONArray().put("{\"url\":\"file:///sdcard/a\"}"), cb));
        assertNull(shadowOf(kymh).getNextStartedActivity());
        // gohome and openOutBrowser send no PluginResult, so the shared Recorder stays empty.
        assertTrue("no callback for gohome and openOutBrowser", cb.results.isEmpty());

        assertFalse(plugin.execute("unknown", new JSONArray(), cb));
    }
}
