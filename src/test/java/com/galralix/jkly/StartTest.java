/*
 * Exercises KYMH's start against release files placed under app.backendDir: app-N.apk, app-N.txt
 * and www-N.zip in release/ decide what the server offers. The tests cover the first start's asset
 * copy and page load, the version request, and the JS download, unzip and reload with its 20 s
 * confirmation. They also cover the shell update dialog and installer intent, and the rechecks
 * after the home key or a regained network. Progress is read from KYMH's private fields through
 * AppStart.field and from the "KYMH" shared preferences. Time moves with the main Looper's
 * idleFor, and the 3 s splash hide gates UI steps such as the update dialog.
 */
package com.galralix.jkly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.ProgressDialog;

/** The start of the program against the backend stand-in; the splash hides after 3 s. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String CHECK = "op=checkUpdateDetails";

    @Rule
    public final AppStart app = new AppStart();

    /**
     * Holds the start's state keys, such as keyJSVersion, keyJSUpdateState, keyFirstLaunchApp and
     * keyWwwFolderUpdateResult.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("KYMH", Context.MODE_PRIVATE);
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private File release(String name) {
        return new File(app.backendDir, "release/" + name);
    }

    /**
     * Once the assets are copied, KYMH loads the page from filesDir/www instead of the asset
     * folder.
     */
    private static String dataPage(KYMH kymh) {
        return "file://" + kymh.getFilesDir() + "/www/index.html";
    }

    /** The splash hides after its delay. */
    private static void splashHides() {
        // Three seconds is the splash delay, after which the splash hides and deferred UI may
        // show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void awaitVersionReply(KYMH kymh) throws InterruptedException {
        // A non-null versionInfo means a version reply has been received.
        AppStart.until("version reply", () -> AppStart.field(kymh, "versionInfo") != null);
    }

    private static void awaitCheckDone(KYMH kymh) throws InterruptedException {
        // Requiring versionInfo as well keeps a false flag read before the first reply from ending
        // the wait too early.
        AppStart.until("check done", () -> Boolean.FALSE.equals(AppStart.field(kymh, "isCheckingNewVersion"))
                && AppStart.field(kymh, "versionInfo") != null);
    }

    @Test
    public void firstStartLoadsTheAssetPageCopiesTheAssetsAndChecksTheVersion() throws Exception {
        KYMH kymh = app.start();
        // The first start loads the bundled asset page before any copy exists.
        assertEquals("file:///android_asset/www/index.html", KYMH.mWebView.getUrl());
        AppStart.until("assets copied", () -> prefs().getBoolean("keyWwwFolderUpdateResult", false));
        String asset;
        try (InputStream in = kymh.getAssets().open("www/index.html")) {
            asset = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals(asset, read(new File(kymh.getFilesDir(), "www/index.html")));
        // After the copy, the stored JS version is 1, the same jsVersion the check then sends.
        assertEquals(1, prefs().getInt("keyJSVersion", 0));
        assertTrue(prefs().getBoolean("keyFirstLaunchApp", false));

        AppStart.until("version check", () -> app.requests(CHECK) == 1);
        // The first request carries apkVersion 1, jsVersion 1, an empty userId, userSource 69 and
        // phoneSystem ANDROID.
        assertEquals("/version/action/VersionPersonalityManagerActionC.jspx?op=checkUpdateDetails"
                + "&apkVersion=1&jsVersion=1&userId=&userSource=69&phoneSystem=ANDROID", app.backend.requests.get(0));

        // On a second start the copied data page is loaded instead of the asset page.
        app.controller.pause().stop().destroy();
        kymh = app.start();
        assertEquals(dataPage(kymh), KYMH.mWebView.getUrl());
    }

    private KYMH reloadedWithNewerJs() throws Exception {
        // A www-2.zip offers JS version 2; the non-Latin entry name checks that unzipping keeps
        // file names intact.
        AppStart.zip(release("www-2.zip"), "www/index.html", "<html>v2</html>", "www/说明.txt", "v2");
        KYMH kymh = app.start();
        AppStart.until("unzipped", () -> prefs().getBoolean("keyJSUpdateState", false));
        assertEquals("<html>v2</html>", read(new File(kymh.getFilesDir(), "www/index.html")));
        assertEquals("v2", read(new File(kymh.getFilesDir(), "www/说明.txt")));
        // The downloaded zip is removed after it has been unzipped.
        assertFalse(new File(kymh.getFilesDir(), "assets.zip").exists());

        // The reload waits for the splash to hide.
        splashHides();
        AppStart.until("reloaded", () -> dataPage(kymh).equals(KYMH.mWebView.getUrl()));
        assertEquals(2, prefs().getInt("keyJSVersion", 0));
        return kymh;
    }

    @Test
    public void newerJsIsDownloadedUnzippedAndLoadedAndTheSplashHideConfirmsTheReload() throws Exception {
        KYMH kymh = reloadedWithNewerJs();
        Recorder cb = new Recorder(KYMH.mWebView);
        // The page's hide call after the reload confirms it, so 20 s later no failure toast
        // appears and the activity stays open.
        assertTrue(app.plugin("SplashScreen").execute("hide", new JSONArray(), cb));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(kymh.isFinishing());
    }

    @Test
    public void anUnconfirmedJsReloadFailsAfterTwentySeconds() throws Exception {
        KYMH kymh = reloadedWithNewerJs();
        // Without a hide from the page, 20 s after the reload the failure toast shows and the
        // activity finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(kymh.getString(R.string.js_update_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(kymh.isFinishing());
    }

    @Test
    public void aFailedJsDownloadToastsAndKeepsTheJsVersion() throws Exception {
        release("www-2.zip").mkdirs(); // offered, but its GET answers 404
        KYMH kymh = app.start();
        AppStart.until("download failure toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(kymh.getString(R.string.js_down_failed), ShadowToast.getTextOfLatestToast());
        // Nothing was unzipped, so the stored JS version stays at 1.
        assertEquals(1, prefs().getInt("keyJSVersion", 0));
    }

    @Test
    public void newerApkAsksOnceTheUiShowsAndLaterGoesOnToTheJsUpdate() throws Exception {
        Files.write(release("app-2.apk").toPath(), new byte[]{1, 2});
        // The first line gives the version name and the rest gives the notes; the dialog message
        // shows both.
        Files.write(release("app-2.txt").toPath(), "2.0.0\nfaster start".getBytes(StandardCharsets.UTF_8));
        AppStart.zip(release("www-2.zip"), "www/index.html", "<html>v2</html>");
        KYMH kymh = app.start();
        awaitVersionReply(kymh);
        // Before the splash hides, no update dialog shows and the JS update has not begun, because
        // the shell update is asked about first.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(prefs().getBoolean("keyJSUpdateState", false));

        splashHides();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(kymh.getString(R.string.shell_update_title),
                ((TextView) dialog.findViewById(R.id.process_title)).getText().toString());
        String message = ((TextView) dialog.findViewById(R.id.process_message)).getText().toString();
        assertTrue(message, message.contains("2.0.0") && message.contains("faster start"));

        // Declining the shell update lets the start go on to the JS update and the reload.
        dialog.findViewById(R.id.process_negativeBtn).performClick();
        assertFalse(dialog.isShowing());
        AppStart.until("reloaded", () -> dataPage(kymh).equals(KYMH.mWebView.getUrl()));
        assertEquals("<html>v2</html>", read(new File(kymh.getFilesDir(), "www/index.html")));
    }

    @Test
    public void updateNowDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        Files.write(release("app-2.apk").toPath(), new byte[]{1, 2, 3});
        KYMH kymh = app.start();
        awaitVersionReply(kymh);
        splashHides();
        // The positive button starts the APK download.
        ShadowDialog.getLatestDialog().findViewById(R.id.process_positiveBtn).performClick();

        AppStart.until("installer started", () -> shadowOf(kymh).peekNextStartedActivity() != null);
        Intent install = shadowOf(kymh).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is saved as filesDir/update.apk and handed over through the file provider's
        // content URI; the read grant lets the installer open it.
        assertEquals("content://com.galralix.jkly.fileprovider/apk/update.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The stored file has the 3 bytes the server offered.
        assertEquals(3, new File(kymh.getFilesDir(), "update.apk").length());
    }

    @Test
    public void noNewerReleaseChangesNothing() throws Exception {
        // Version 1 releases equal the running ones, so nothing is downloaded and no /release/
        // request is made.
        Files.write(release("app-1.apk").toPath(), new byte[]{1});
        AppStart.zip(release("www-1.zip"), "www/index.html", "<html>same</html>");
        KYMH kymh = app.start();
        awaitVersionReply(kymh);
        splashHides();

        assertEquals("file:///android_asset/www/index.html", KYMH.mWebView.getUrl());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(0, app.requests("/release/"));
        assertEquals(1, prefs().getInt("keyJSVersion", 0));
    }

    @Test
    @Config(instrumentedPackages = "com.galralix.jkly") // its 30 s filter then reads Robolectric's clock
    public void homeKeyThenResumeChecksAgainAfterThirtySeconds() throws Exception {
        KYMH kymh = app.start();
        awaitCheckDone(kymh);
        // Moving 31 s past the first check takes the clock beyond the 30 s window, so the next
        // home-key resume may check again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Object lastCheck = AppStart.field(kymh, "lastTimeOfCheckingNewVersion");

        // A plain pause and resume is not enough to trigger a check.
        app.controller.pause().resume();
        assertEquals("a resume without the home key checks nothing", lastCheck,
                AppStart.field(kymh, "lastTimeOfCheckingNewVersion"));

        // This broadcast with reason homekey is the one the system sends when the home key is
        // pressed.
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        kymh.sendBroadcast(home);
        ShadowLooper.idleMainLooper();
        app.controller.pause().resume();
        AppStart.until("second check", () -> app.requests(CHECK) == 2);

        // A second home press right after the second check falls inside the 30 s window, so the
        // count stays at 2.
        kymh.sendBroadcast(home);
        ShadowLooper.idleMainLooper();
        app.controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("within 30 s no check", 2, app.requests(CHECK));
    }

    @Test
    @Config(instrumentedPackages = "com.galralix.jkly") // its 30 s filter then reads Robolectric's clock
    public void regainedNetworkChecksTheJsOnly() throws Exception {
        KYMH kymh = app.start();
        awaitCheckDone(kymh);
        // A newer shell and newer JS are offered only after the first check has finished.
        Files.write(release("app-2.apk").toPath(), new byte[]{1});
        AppStart.zip(release("www-2.zip"), "www/index.html", "<html>v2</html>");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Object lastCheck = AppStart.field(kymh, "lastTimeOfCheckingNewVersion");

        ConnectivityManager cm = (ConnectivityManager) kymh.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With every network removed, the connectivity broadcast finds no connection and makes no
        // check.
        shadowOf(cm).clearAllNetworks();
        kymh.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("no network, no check", lastCheck, AppStart.field(kymh, "lastTimeOfCheckingNewVersion"));

        // Adding a connected Wi-Fi network makes the next broadcast start a check.
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        kymh.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppStart.until("unzipped", () -> prefs().getBoolean("keyJSUpdateState", false));
        // A second check ran and applied the newer JS, while the newer APK led to no dialog, so a
        // regained network updates only the JS.
        assertEquals(2, app.requests(CHECK));
        assertEquals("<html>v2</html>", read(new File(kymh.getFilesDir(), "www/index.html")));
        assertFalse("no shell update offered", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void aVersionReplyWithoutSuccessEndsTheCheck() throws Exception {
        KYMH kymh = app.start();
        awaitCheckDone(kymh);
        // The check URL is pointed at a reply with success false; awaitCheckDone then shows that
        // isCheckingNewVersion was reset after the failed reply.
        Files.write(new File(app.backendDir, "fail.json").toPath(), "{\"success\":false}".getBytes(StandardCharsets.UTF_8));
        kymh.personalityVersionUpdateUrl = kymh.getString(R.string.ServerUrl) + "fail.json";
        app.call("VersionCheck", "versionCheck");
        AppStart.until("failed reply", () -> app.requests("fail.json") == 1);
        awaitCheckDone(kymh);
    }
}
