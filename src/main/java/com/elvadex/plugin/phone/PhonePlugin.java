/*
 * Places a phone call requested from JavaScript. execute stores the callback and number, then
 * either calls at once or asks for the CALL_PHONE permission. onRequestPermissionResult then
 * finishes the call from those stored fields. Because the number and callback live in instance
 * fields, a second call request made while a permission prompt is open replaces the first one's
 * number and callback.
 */
package com.elvadex.plugin.phone;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PermissionHelper;
import org.json.JSONArray;
import org.json.JSONException;

public class PhonePlugin extends CordovaPlugin{

    private static final int CALL_PHONE=0;
    private static final String permissions = Manifest.permission.CALL_PHONE;
    private String phoneNum;
    private CallbackContext callCallbackContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result=true;
        // Any action other than "call" returns false, which Cordova reports to JavaScript as an
        // invalid action.
        if (action.equals("call")){
            this.callCallbackContext=callbackContext;
            phoneNum=args.getString(0);

            LOG.d("KYMH", "calling phone number:"+phoneNum);

            if (phoneNum !=null && !"".equals(phoneNum)){
                if (PermissionHelper.hasPermission(this, permissions)){
                    call(phoneNum);
                }
                else {
                    PermissionHelper.requestPermission(this, CALL_PHONE,permissions);
                }
            }
        }
        else {
            result=false;
        }
        return result;
    }

    public void call(String num){
        Intent phoneIntent=new Intent(Intent.ACTION_CALL, Uri.parse("tel://"+num));
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cordova.getActivity().startActivity(phoneIntent);
        // Success is reported once the call is started, so a denied permission answers only the error.
        callCallbackContext.success();
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException{
        // A single denied entry fails the request; with an empty grantResults array the loop
        // passes and the switch is reached.
        for (int result:grantResults){
            if (result == PackageManager.PERMISSION_DENIED){
                this.callCallbackContext.error("permission denied");
                return;
            }
        }
        switch (requestCode){
            case CALL_PHONE:
                call(phoneNum);
                break;
        }
    }
}
