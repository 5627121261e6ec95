package com.galralix.jkly;

import android.content.Intent;
import android.net.Uri;

import com.android.pc.ioc.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.AppBackend;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program as its launcher does, as a JUnit rule ({@code @Rule public final AppStart app = new AppStart();}).
 * Before each test: the program's statics are reset and the backend stand-in listens on the port of
 * {@code R.string.ServerUrl} over a fresh folder {@link #backendDir} (put {@code release/} and {@code ad/} files there
 * first). {@link #start} then runs {@code Robolectric.buildActivity(KYMH.class).setup()}; {@link #plugin} takes a
 * plugin from the plugin manager and {@link #call} calls it; {@link #until} pumps the main looper until a condition holds; {@link #zip} writes a zip. After the test the
 * activity is destroyed, the server stopped and the folder deleted.
 */
public class AppStart extends ExternalResource {
    public File backendDir;
    public AppBackend backend;
    public ActivityController<KYMH> controller;
    private final TemporaryFolder temp = new TemporaryFolder();

    /**
     * These statics outlive an activity within one JVM, so each test resets them before KYMH
     * starts again.
     */
    @Override
    protected void before() throws Throwable {
        KYMH.mWebView = null;
        KYMH.contextMain = null;
        KYMH.loginUserId = "";
        KYMH.IMEI_ID = "";
        KYMH.baiduPushParams = null;
        KYMH.thirdPartyParams = null;
        // EventBus keeps its default instance in a static. Clearing it stops subscribers of an
        // earlier test's activity from getting this test's events.
        Field bus = EventBus.class.getDeclaredField("defaultBus");
        bus.setAccessible(true);
        bus.set(null, null);
        temp.create();
        backendDir = temp.getRoot();
        // These folders exist before any test writes its release/ and ad/ files.
        new File(backendDir, "release").mkdirs();
        new File(backendDir, "ad").mkdirs();
        String serverUrl = RuntimeEnvironment.getApplication().getString(R.string.ServerUrl);
        // Uses the port from R.string.ServerUrl so the app's requests reach this backend
        // unchanged. A URL without an explicit port gives -1 here.
        backend = AppBackend.start(backendDir, Uri.parse(serverUrl).getPort());
    }

    @Override
    protected void after() {
        // Skipped when the test never started the activity or already destroyed it.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        backend.stop();
        temp.delete();
    }

    /** Starts KYMH as the launcher does. */
    public KYMH start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), KYMH.class));
    }

    public KYMH start(Intent intent) {
        controller = Robolectric.buildActivity(KYMH.class, intent).setup();
        return controller.get();
    }

    public CordovaPlugin plugin(String name) {
        return KYMH.mWebView.getPluginManager().getPlugin(name);
    }

    /** Calls a plugin's action as the page does; the action must be taken. The Recorder gets the answers. */
    public Recorder call(String plugin, String action, Object... args) throws Exception {
        Recorder cb = new Recorder(KYMH.mWebView);
        // execute returns false for an unknown action, so the assertion requires the plugin to
        // take it.
        Assert.assertTrue(plugin(plugin).execute(action, new JSONArray(args), cb));
        return cb;
    }

    /** Pumps the main looper until the condition holds; fails after 10 s. */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds with a 10 ms sleep gives about 10 s, plus the time the looper and the
        // condition take.
        for (int i = 0; i < 1000; i++) {
            // Posted main-thread work runs before each check, so state set by callbacks is seen.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("never happened: " + what);
    }

    /** How many requests of the backend's log contain the text. */
    public long requests(String text) {
        // Counted under the list's lock so an entry added meanwhile cannot break the stream.
        synchronized (backend.requests) {
            return backend.requests.stream().filter(r -> r.contains(text)).count();
        }
    }

    /** Writes a zip of the given entries: name, content, name, content... */
    public static File zip(File file, String... entries) throws IOException {
        // file must have a parent folder; getParentFile() is null for a bare name.
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Entries come in pairs. An odd count throws ArrayIndexOutOfBoundsException at the
            // last name.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    /** A private field of the program, for waiting on a state that nothing else shows. */
    public static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the test instead of returning null.
            throw new AssertionError(e);
        }
    }
}
