/*
 * Drives several Cordova plugins as the page would, through app.call or execute with a Recorder,
 * and plays the Android side of each flow with Robolectric shadows. Those shadows answer
 * permission requests, feed camera preview frames, hand activity results back, install packages
 * and list running services. Each test then checks the plugin's answer and what it started, showed
 * or broadcast.
 */
package com.galralix.jkly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvadex.plugin.scanning.ScanningPlugin;
import com.elvadex.plugin.scanning.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import companion.CcpResponder;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.MapNavigator;

/** Phone, scanning, picture saving and the companion-app calls as the page makes them. */
@RunWith(RobolectricTestRunner.class)
public class MiscPluginsTest {
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    @Rule
    public final AppStart app = new AppStart();

    /**
     * The application whose shadow grants permissions, installs packages and records broadcasts.
     */
    private final Application ctx = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // A static flag, reset so each scan test starts from the same state.
        ScanningPlugin.isInProgress = false;
    }

    @Test
    public void callDialsTheNumberOnceThePermissionIsGranted() throws Exception {
        KYMH kymh = app.start();
        // The call does not dial yet: it first asks for CALL_PHONE. The dial and the OK answer
        // follow only after the permission result is handed to the activity here.
        Recorder cb = app.call("PhonePlugin", "call", "10086");
        ShadowActivity.PermissionsRequest asked = shadowOf(kymh).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(ctx).grantPermissions(Manifest.permission.CALL_PHONE);
        kymh.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(kymh).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel://10086", dial.getDataString());
        assertEquals(OK, cb.next().getStatus());
    }

    @Test
    public void scanningAnswersTheCodeReadFromTheCameraOrCancelled() throws Exception {
        KYMH kymh = app.start();
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA);
        // Gives every MediaPlayer source 100 ms of media info, so any sound the capture screen
        // prepares can load.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Recorder cb = new Recorder(KYMH.mWebView);
        CordovaPlugin plugin = app.plugin("ScanningPlugin");
        assertTrue(plugin.execute("scanning", new JSONArray(), cb));
        // Robolectric only records started activities, so the capture screen is built from the
        // recorded intent.
        Intent scan = shadowOf(kymh).getNextStartedActivityForResult().intent;
        ActivityController<CaptureActivity> screen = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
        CaptureActivity capture = screen.get();
        SurfaceView preview = capture.findViewById(R.id.capture_preview);
        // The fake holder never creates a surface itself, so its callbacks are fired by hand.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        // The camera's NV21 frame: a QR code in the middle of a white picture.
        Camera cam = (Camera) AppStart.field(capture.getCameraManager(), "camera");
        int w = cam.getParameters().getPreviewSize().width, h = cam.getParameters().getPreviewSize().height;
        // NV21 holds w*h luma bytes followed by w*h/2 chroma bytes: 640x480 would give 307200 +
        // 153600 = 460800. Luma 255 is white, and chroma 128 adds no colour.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        BitMatrix qr = new QRCodeWriter().encode("https://127.0.0.1/reg?id=7", BarcodeFormat.QR_CODE, 90, 90);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 90; x++) {
                // Draws the 90x90 code into the luma plane, centred, with dark modules 0. The
                // preview must be at least 90 pixels each way.
                frame[(h / 2 - 45 + y) * w + w / 2 - 45 + x] = qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        ShadowCamera camera = Shadow.extract(cam);
        // Up to 300 frames, 10 ms apart. After each, the main looper is drained so that results
        // posted back are handled; the loop stops once the screen is finishing.
        for (int i = 0; i < 300 && !capture.isFinishing(); i++) {
            camera.invokePreviewCallback(frame);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The capture result is handed back to KYMH by hand, which passes it on to the plugin.
        shadowOf(kymh).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        screen.pause().stop().destroy();
        // poll rather than next: the answer is already there, and poll would give null otherwise.
        PluginResult r = cb.results.poll();
        assertEquals(OK, r.getStatus());
        assertEquals("https://127.0.0.1/reg?id=7", r.getStrMessage());

        cb = new Recorder(KYMH.mWebView);
        assertTrue(plugin.execute("scanning", new JSONArray(), cb));
        scan = shadowOf(kymh).getNextStartedActivityForResult().intent;
        capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The cancel button finishes the screen, and the plugin answers ERROR "cancelled".
        capture.findViewById(R.id.scanner_cancel).performClick();
        assertTrue(capture.isFinishing());
        shadowOf(kymh).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        r = cb.results.poll();
        assertEquals(ERROR, r.getStatus());
        assertEquals("cancelled", r.getStrMessage());
    }

    /** Native graphics: in the legacy mode ImageDecoder reads no file, so MediaStore.insertImage would fail. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveWritesTheBundledPictureAndAnswersItsPath() throws Exception {
        app.start();
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The answer echoes the asset path. One non-empty .png lands in savedpics, and the
        // media-scanner broadcast carries that file's URI.
        assertEquals("www/logo.png", app.call("Downpic", "save", "www/logo.png").next().getStrMessage());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "savedpics").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
        Intent scanned = shadowOf(ctx).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertEquals(Uri.fromFile(saved[0]), scanned.getData());
    }

    @Test
    public void companionSignInAndCallsGetItsAnswers() throws Exception {
        app.start();
        installCompanion();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName("com.kyee.ccp", "com.kyee.ccp.StartService");
        // Lists the companion's service as running so the plugin finds it, and CcpResponder is
        // registered before the calls.
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        CcpResponder.register(ctx);
        PluginResult r = app.call("YunTongXun", "connect", "127.0.0.1:8883", "u1", "h1").next();
        assertEquals(OK, r.getStatus());
        assertEquals("success", r.getStrMessage());
        assertEquals("success", app.call("YunTongXun", "video", "", "", "13800000000").next().getStrMessage());
        // video with a number answers "success". voice with an empty number fails with "call
        // failed: no number".
        r = app.call("YunTongXun", "voice", "", "", "").next();
        assertEquals(ERROR, r.getStatus());
        assertEquals("call failed: no number", r.getStrMessage());
    }

    @Test
    public void checkInstallTellsInstalledFromAbsent() throws Exception {
        app.start();
        PluginResult r = app.call("YunTongXun", "checkInstall", "", "", "").next();
        assertEquals(ERROR, r.getStatus());
        assertEquals("not install", r.getStrMessage());
        // Without the package, connect answers "APK未安装" and shows a dialog.
        assertEquals("APK未安装", app.call("YunTongXun", "connect", "127.0.0.1:8883", "u1", "h1").next().getStrMessage());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        installCompanion();
        r = app.call("YunTongXun", "checkInstall", "", "", "").next();
        assertEquals(OK, r.getStatus());
        assertEquals("Installed", r.getStrMessage());
    }

    /** Cordova runs execute on its own thread; there connect gives up on a companion that never runs. */
    @Test
    public void connectGivesUpOnACompanionThatNeverRuns() throws Exception {
        app.start();
        installCompanion();
        final Recorder cb = new Recorder(KYMH.mWebView);
        final CordovaPlugin plugin = app.plugin("YunTongXun");
        // Run on its own thread, as Cordova runs execute. Here no running service is listed, so
        // connect must give up within the 20-second join.
        Thread connect = new Thread() {
            @Override public void run() {
                try {
                    plugin.execute("connect", new JSONArray().put("127.0.0.1:8883").put("u1").put("h1"), cb);
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        };
        connect.start();
        connect.join(20000);
        assertFalse(connect.isAlive());
        assertEquals("APK未启动", cb.results.poll().getStrMessage());
    }

    private void installCompanion() {
        // A PackageInfo carrying only the package name is enough for the installed-package checks.
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.kyee.ccp";
        shadowOf(ctx.getPackageManager()).installPackage(companion);
    }

    @Test
    public void aDeniedCallAnswersOnlyTheDenial() throws Exception {
        KYMH kymh = app.start();
        Recorder cb = app.call("PhonePlugin", "call", "10086");
        ShadowActivity.PermissionsRequest asked = shadowOf(kymh).getLastRequestedPermission();
        // Denied: the only answer is the denial text, and nothing is dialled.
        kymh.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("permission denied", cb.next().getStrMessage());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveWaitsForTheStoragePermissionAndRefusesAMissingPicture() throws Exception {
        KYMH kymh = app.start();
        Recorder cb = app.call("Downpic", "save", "www/logo.png");
        File dir = new File(Environment.getExternalStorageDirectory(), "savedpics");
        // Until storage permission arrives, save answers nothing and creates no directory.
        assertTrue(cb.results.isEmpty() && !dir.exists());
        ShadowActivity.PermissionsRequest asked = shadowOf(kymh).getLastRequestedPermission();
        shadowOf(ctx).grantPermissions(asked.requestedPermissions);
        // Both requested permissions are granted; the answer then names the asset and one file is
        // written.
        kymh.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("www/logo.png", cb.next().getStrMessage());
        assertEquals(1, dir.listFiles().length);
        // An asset that does not exist fails.
        assertEquals(ERROR, app.call("Downpic", "save", "www/none.png").next().getStatus());
    }

    @Test
    public void mapNavigationFindsAnInstalledMapAndSurvivesWithoutOne() throws Exception {
        KYMH kymh = app.start();
        Map<String, String> route = new HashMap<String, String>();
        route.put("hospital_lat", "39.91");
        route.put("hospital_lng", "116.41");
        Recorder cb = new Recorder(KYMH.mWebView);
        // With checkActivities on, starting an activity that nothing resolves throws. With no map
        // app installed, navigate answers "JSMap".
        shadowOf(ctx).checkActivities(true);
        new MapNavigator().navigate(kymh, cb, route, kymh);
        assertEquals("JSMap", cb.results.poll().getStrMessage());
        shadowOf(ctx).checkActivities(false);
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(ctx.getPackageManager()).installPackage(baidu);
        // Once the package below is installed, the same route answers "BaiDuMap".
        new MapNavigator().navigate(kymh, cb, route, kymh);
        assertEquals("BaiDuMap", cb.results.poll().getStrMessage());
    }
}
