/*
 * A Cordova plugin that answers "getUMengChannel" with the app's distribution channel name. It
 * first asks ChannelReader for a channel. If that gives an empty string, it falls back to the
 * UMENG_CHANNEL entry in the manifest meta-data.
 */
package com.dravonex.kymh.plugin.umengchannel;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ChannelReader;

public class UMengChannelPlugin extends CordovaPlugin {

    public static final String ACTION_GET_UMENG_CHANNEL = "getUMengChannel";

    @Override
    public boolean execute(String action, JSONArray data,
                           CallbackContext callbackContext) throws JSONException {
        Log.d("KYMH", "js request for umeng channel");

        if (ACTION_GET_UMENG_CHANNEL.equals(action)) {
            PackageManager packageManager = cordova.getActivity().getPackageManager();
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = packageManager.getApplicationInfo(cordova.getActivity()
                        .getPackageName(), PackageManager.GET_META_DATA);
                // Without manifest meta-data it returns false, so Cordova treats the call as
                // unhandled and no success is sent.
                if (applicationInfo == null || applicationInfo.metaData == null) {
                    return false;
                }
                String channel = ChannelReader.getChannel(cordova.getActivity());

                // Only an exact empty string triggers the fallback. A null from ChannelReader is
                // passed through unchanged, and the meta-data value may itself be null if the key
                // is absent.
                channel = "".equals(channel) ? (String) applicationInfo.metaData.get("UMENG_CHANNEL") : channel;

                callbackContext.success(channel);

                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // Looking up the app's own package name is not expected to fail, so the checked
                // exception is rethrown as unchecked.
                throw new RuntimeException("Could not read the name in the manifest file.", e);
            }
        } else {
            return false;
        }
    }
}
