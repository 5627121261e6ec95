package com.galralix.jkly;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.robolectric.shadows.ShadowLooper;

/** A CallbackContext that keeps what a plugin answers, as the page would get it. */
public final class Recorder extends CallbackContext {
    /**
     * A thread-safe queue, because plugins may answer from background threads; answers come out in
     * send order.
     */
    public final LinkedBlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();

    public Recorder(CordovaWebView webView) {
        super("test-cb", webView);
    }

    @Override
    public void sendPluginResult(PluginResult result) {
        results.add(result);
        // Still forwarded, so the web view gets the result as the page would.
        super.sendPluginResult(result);
    }

    /** The next answer; pumps the main looper while answers come from other threads. */
    public PluginResult next() throws InterruptedException {
        // 1000 polls of 10 ms give up after about 10 s. The looper is idled first so answers
        // posted to the main thread get sent.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            PluginResult r = results.poll(10, TimeUnit.MILLISECONDS);
            if (r != null) {
                return r;
            }
        }
        throw new AssertionError("no PluginResult");
    }
}
