/*
 * A Cordova plugin that takes the "weiboshare" action from JavaScript and hands its arguments to a
 * ShareRunnable on the UI thread. The callback is kept in a public static field, and WbResActivity
 * later reads that field to report the share result. Any other action returns false, which Cordova
 * treats as unknown.
 */
package com.dravonex.kymh.plugin.share;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ShareRunnable;

/**
 * 分享Plugin
 */
public class SharePlugin extends CordovaPlugin {

    private static final String ACTION_WBSHARE = "weiboshare";
    public static CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // This is stored before the action check, so even an unknown action replaces the context
        // that WbResActivity.onResponse will answer.
        SharePlugin.callbackContext = callbackContext;
        LOG.d("KYMH", "receive share from js:" + action);
        if (ACTION_WBSHARE.equals(action)) {
            cordova.getActivity().runOnUiThread(new ShareRunnable(SharePlugin.this, args, callbackContext));
            return true;
        }
        return false;
    }
}
