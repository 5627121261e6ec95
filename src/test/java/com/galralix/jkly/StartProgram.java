package com.galralix.jkly;

import org.apache.cordova.PluginEntry;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command of the README (not a test; surefire runs it only when named with -Dtest=StartProgram): starts
 * the program in its host with the backend stand-in running and prints what the started screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    @Rule
    public final AppStart app = new AppStart();

    @Test
    public void start() throws Exception {
        app.start();
        // Waits for the version reply, so the printed requests include the check.
        AppStart.until("version check answered", () -> AppStart.field(app.controller.get(), "versionInfo") != null);
        StringBuilder out = new StringBuilder("\nKYMH started\n  loaded: ").append(KYMH.mWebView.getUrl())
                .append("\n  plugins:");
        // Lists each plugin's service name with its class.
        for (PluginEntry e : KYMH.mWebView.getPluginManager().getPluginEntries()) {
            out.append("\n    ").append(e.service).append(" = ").append(e.pluginClass);
        }
        out.append("\n  server ").append(app.backendDir).append(" answered:");
        // Every request path the backend answered during the start, in order.
        for (String r : app.backend.requests) {
            out.append("\n    ").append(r);
        }
        System.out.println(out);
    }
}
