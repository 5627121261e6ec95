/*
 * A Cordova plugin that turns JavaScript version-check requests into VersionAction events on a
 * shared EventBus. It registers itself on the bus once, in initialize, and unregisters in
 * onDestroy. Boolean events posted on the bus reach onEventMainThread, which answers the most
 * recently stored callback with 1 for a new version and 0 otherwise.
 */
package com.dravonex.kymh.plugin.versioncheck;

import android.util.Log;

import com.android.pc.ioc.event.EventBus;
import com.dravonex.kymh.KYMH;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

import unnamed.VersionEvent;

public class VersionCheck extends CordovaPlugin {
    private EventBus eventBus;
    private final String CHECK_NEW_VERSION = "versionCheck";
    private final String NEW_VERSION_FLAG = "newVersionFlag";
    /**
     * Guards against registering the same instance twice if initialize runs more than once.
     */
    private boolean isRegisterEventBus = false;
    private CallbackContext callback;

    public VersionCheck() {
        eventBus = EventBus.getDefault();
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        if (!isRegisterEventBus) {
            eventBus.register(this);
            isRegisterEventBus = true;
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        Log.d("KYMH", "receive version check from js");
        // The latest callback is kept so that a later bus event is answered on the newest request.
        this.callback = callbackContext;
        // For any action, including an unknown one, a non-null first argument is saved as the
        // global login user id.
        if (args.length() > 0 && args.get(0) != null) {
            KYMH.loginUserId = String.valueOf(args.get(0));
        }
        if (action.equals(CHECK_NEW_VERSION)) {
            /*
			 * 检查升级
			 */
            eventBus.post(VersionEvent.VersionAction.check);
            // Success is sent right away, before any bus answer arrives.
            callbackContext.success();
            return true;
        } else if (action.equals(NEW_VERSION_FLAG)) {
            /*
			 * 检查升级
			 */
            eventBus.post(VersionEvent.VersionAction.newVersionFlag);
            // No reply is sent here; the answer comes only through onEventMainThread.
            return true;
        } else {
            callbackContext.error("action not match");
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegisterEventBus) {
            eventBus.unregister(this);
            isRegisterEventBus = false;
        }
    }

    /**
     * 升级状态
     *
     * @param hasNewVersion
     */
    public void onEventMainThread(Boolean hasNewVersion) {
        // Maps the Boolean to a number, so true gives 1 and false gives 0.
        int result = 0;
        if (hasNewVersion) {
            result = 1;
        }
        if (callback != null) {
            callback.success(result);
        }
    }
}
