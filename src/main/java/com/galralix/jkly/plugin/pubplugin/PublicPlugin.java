/*
 * Answers three JavaScript actions: it returns KYMH.thirdPartyParams as text, sends the app to the
 * home screen, or opens an http or https address in an outside app. Any other action returns
 * false.
 */
package com.galralix.jkly.plugin.pubplugin;

import android.content.Intent;
import android.net.Uri;

import com.galralix.jkly.KYMH;

import java.util.Arrays;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicPlugin extends CordovaPlugin {
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean success=true;
        if(action.equals("getparams")){
            // Arrays.toString gives a bracketed, comma-separated list, or "null" when the array is
            // null.
            String thirdPartyParamsString= Arrays.toString(KYMH.thirdPartyParams);
            LOG.d("KYMH", "get params from js:" + thirdPartyParamsString);
            callbackContext.success(thirdPartyParamsString);
        }
        else if(action.equals("gohome")){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // No callback result is sent for this action.
            cordova.getActivity().startActivity(intent);
        }
        else if(action.equals("openOutBrowser")){
            String urlStr=args.getString(0);
            // The first argument is JSON text whose "url" field holds the address; surrounding
            // whitespace is trimmed before parsing.
            JSONObject jsonObject=new JSONObject(urlStr);
            String url=jsonObject.getString("url");
            Uri uri = Uri.parse(url.trim());
            String scheme = uri.getScheme();
            // Other schemes are ignored silently, and neither branch sends a callback result.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                cordova.getActivity().startActivity(intent);
            }

        }
        else{
            success=false;
        }
        return success;
    }
}
