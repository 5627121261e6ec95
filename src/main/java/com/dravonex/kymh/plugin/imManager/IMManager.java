/*
 * Exposes one Cordova action, callIMFunction, that dispatches by reflection. The request's
 * "function" string names a public method taking a JSONObject and a CallbackContext. That method
 * is invoked with the request's "params" object and the callback, on the object that
 * ka.getInstance returns for the current activity.
 */
package com.dravonex.kymh.plugin.imManager;

import java.lang.reflect.Method;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ka;

public class IMManager extends CordovaPlugin {

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean ret = true;
        if (action.equals("callIMFunction")) {
            // A missing "function" or "params" key throws JSONException out of execute, since it
            // sits outside the try block.
            JSONObject request = args.getJSONObject(0);
            final String funcName = request.getString("function");
            JSONObject params = request.getJSONObject("params");
            try {
                Class funcClass = Class.forName("ka");
                // getMethod matches only public methods with exactly these parameter types;
                // anything else throws and execute returns false.
                Method method = funcClass.getMethod(funcName, JSONObject.class, CallbackContext.class);
                method.invoke(ka.getInstance(cordova.getActivity()), params, callbackContext);
            } catch (Exception e) {
                e.printStackTrace();
                // Failures are only printed; no error result is sent to the callback here.
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }
}
