/*
 * Covers standalone helpers from package unnamed, together with PriorityExecutor, each test
 * building its own objects under Robolectric. The tests cover map navigation intents, priority
 * order in a pool with a blocked worker, ImageFetcher's thumbnail cache, SHA1withRSA signing and
 * resource lookup by folder and name. They also cover version comparison, ProgressDialog progress,
 * and the file and zip helpers with non-Latin names. The only state the tests share is
 * Robolectric's shadows, such as ShadowMediaStore's stub bitmap.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.galralix.jkly.R;
import com.netease.nimlib.executor.PriorityExecutor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaStore;

/** The public calls that nothing in the program calls yet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublicCallsTest {

    @Test
    public void mapNavigatorOpensTheRouteWithoutAMapApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<PluginResult> results = new ArrayList<>();
        // The callback collects results in a list instead of sending them to a web view, which is
        // null here.
        CallbackContext cb = new CallbackContext("test-cb", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        };
        Map<String, String> p = new HashMap<>();
        p.put("current_lat", "39.9");
        p.put("current_lng", "116.4");
        p.put("hospital_lat", "39.91");
        p.put("hospital_lng", "116.41");
        // With no map app installed under Robolectric, navigate still answers JSMap and starts a
        // direction URI built from the hospital coordinates and the package name.
        new MapNavigator().navigate(activity, cb, p, activity);
        assertEquals("JSMap", results.get(0).getStrMessage());
        assertEquals("baidumap://map/direction?destination=latlng:39.91,116.41|name:终点&mode=driving&src="
                + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void priorityPoolRunsHigherPriorityFirst() throws Exception {
        PriorityExecutor pool = new PriorityExecutor("p", new PriorityExecutor.PoolConfig(1, 1, false));
        final CountDownLatch gate = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(3);
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        // The first task holds the pool's worker on gate, so the next three tasks wait in the
        // queue, as the queue size of 3 confirms.
        pool.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // The priorities are 0, 5 and 0: b runs first, then a and c in the order they were
        // submitted.
        for (String[] t : new String[][]{{"a", "0"}, {"b", "5"}, {"c", "0"}}) {
            pool.executeWithPriority(() -> {
                order.add(t[0]);
                done.countDown();
            }, Integer.parseInt(t[1]));
        }
        assertEquals(3, pool.getQueueSize());
        gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("b", "a", "c"), order);
        pool.shutdown();
        // After shutdown the pool runs nothing more, so "late" never appears; DIRECT_EXECUTOR runs
        // its task at once on the calling thread.
        pool.execute(() -> order.add("late"));
        PriorityExecutor.DIRECT_EXECUTOR.execute(() -> order.add("direct"));
        assertEquals(Arrays.asList("b", "a", "c", "direct"), order);
    }

    @Test
    public void imageFetcherServesThumbnailsFromItsCacheUntilCleared() throws Exception {
        Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ShadowMediaStore.setStubBitmapForThumbnails(first);
        ImageFetcher fetcher = new ImageFetcher();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        fetcher.display(7, view, 96, 0);
        assertSame(first, shown(view));
        // With the same arguments, the second display returns the cached first bitmap even though
        // the stub has changed.
        ShadowMediaStore.setStubBitmapForThumbnails(second);
        fetcher.display(7, view, 96, 0);
        assertSame(first, shown(view));
        // Clearing the cache makes the next display fetch the new stub.
        fetcher.clearCache();
        fetcher.display(7, view, 96, 0);
        assertSame(second, shown(view));
    }

    private static Bitmap shown(ImageView view) throws InterruptedException {
        // Polls up to 500 times, 10 ms each, about 5 s in all, and idles the main looper so a
        // result posted from another thread gets applied.
        for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void signUtilsSignsWithSha1Rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String content = "out_trade_no=1&total_fee=0.01";
        // The private key is passed as Base64 of its encoded bytes, and the signature comes back
        // as Base64.
        String signed = SignUtils.sign(content, Base64.encode(keys.getPrivate().getEncoded()));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(content.getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.decode(signed)));
        // A Base64 value that is not a valid key makes sign return null instead of throwing.
        assertNull(SignUtils.sign(content, "bm90IGEga2V5"));
    }

    @Test
    public void resourceResolverFindsIdsByFolderAndName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(R.layout.activity_capture, new ResourceResolver(activity).getResourceId("layout", "activity_capture"));
        // A name with no matching resource gives 0.
        assertEquals(0, ResourceResolver.getResourceId(activity, "raw", "absent"));
    }

    @Test
    public void versionsCompareByPart() {
        // Versions compare part by part as numbers: 1.2.10 is below 1.3.0 because 2 < 3, and
        // 1.2.10 is at least 1.2.9 because 10 > 9, although a string comparison would put "10"
        // before "9".
        assertFalse(AppVersionUtil.isVersionAtLeast("1.2.10", "1.3.0"));
        assertTrue(AppVersionUtil.isVersionAtLeast("1.2.10", "1.2.9"));
    }

    @Test
    public void progressDialogTakesProgressBeforeItShows() {
        ProgressDialog dialog = new ProgressDialog.Builder(Robolectric.buildActivity(Activity.class).setup().get()).create();
        // Progress set before the dialog is shown is kept and read back.
        dialog.setProgress(30);
        assertEquals(30, dialog.getProgress());
    }

    @Test
    public void fileAndZipUtilsKeepNonLatinText() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File file = new File(dir, "说明.txt");
        FileUtil.writeFile("说明", file.getPath());
        assertEquals("说明", FileUtil.readFile(file.getPath()).trim());
        // The external file helpers need mounted storage, so the state is set first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileUtil.writeExternalFile("说明", "/说明.txt");
        assertEquals("说明", FileUtil.readExternalFile("/说明.txt").trim());
        File zip = new File(dir, "a.zip");
        ZipUtils.zipFiles(Collections.singletonList(file), zip);
        // The entry holds only the file name, not its directory.
        assertEquals(Arrays.asList("说明.txt"), ZipUtils.getEntryNames(zip));
        try (ZipFile z = new ZipFile(zip)) {
            // An entry written without a comment gives null.
            assertNull(ZipUtils.getEntryComment(z.entries().nextElement()));
        }
    }
}
