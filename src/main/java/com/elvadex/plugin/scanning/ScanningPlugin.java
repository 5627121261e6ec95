/*
 * Opens a camera scanning screen for JavaScript and returns the decoded text. execute checks the
 * camera permission, startScanning launches CaptureActivity for a result, and onActivityResult
 * maps that activity's result code to success or an error. The static isInProgress flag is shared
 * by every plugin instance. It is set when the activity starts and cleared when its result
 * arrives, so only one scan runs at a time.
 */
package com.elvadex.plugin.scanning;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.elvadex.plugin.scanning.activity.CaptureActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PermissionHelper;
import org.json.JSONArray;
import org.json.JSONException;

public class ScanningPlugin extends CordovaPlugin{
    private CallbackContext scanCallbackContext;
    public static final int TAKE_PIC_SEC =1;
    public static boolean isInProgress = false;
    private static int SCAN_CODE = 1;
    private static int SCAN_CANCEL_CODE = 0;
    private static int SCAN_ERROR_CODE = 1;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result=true;
        if (action.equals("scanning")){
            // A request while a scan is open is refused here, so the open scan keeps its caller.
            if (isInProgress){
                callbackContext.error(SCAN_ERROR_CODE);
                return result;
            }
            this.scanCallbackContext=callbackContext;
            if (!PermissionHelper.hasPermission(this,Manifest.permission.CAMERA)){
                PermissionHelper.requestPermission(this, TAKE_PIC_SEC, Manifest.permission.CAMERA);
            }
            else{
                startScanning();
            }
        }
        else{
            result=false;
        }
        return result;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException{
        // Any denial fails the stored caller; otherwise requestCode must match TAKE_PIC_SEC before
        // the scan is opened.
        for (int result:grantResults){
            if (result == PackageManager.PERMISSION_DENIED){
                scanCallbackContext.error("permission denied");
                return;
            }
        }
        if (TAKE_PIC_SEC == requestCode){
            startScanning();
        }
    }

    public void startScanning(){
        // A scan opened while this caller waited for the permission makes it fail at once.
        if(isInProgress){
            scanCallbackContext.error(SCAN_ERROR_CODE);
        }
        else{
            isInProgress=true;
            Intent intent=new Intent();
            intent.setClass(cordova.getActivity(), CaptureActivity.class);
            // Passing this plugin routes the activity's result back to onActivityResult here.
            cordova.startActivityForResult(this,intent, SCAN_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Results are matched by SCAN_CODE, and the flag is cleared for every result code, errors
        // included.
        if (requestCode == SCAN_CODE){
            isInProgress = false;
            // A back press gives RESULT_CANCELED and the text "cancelled". A camera start failure
            // in CaptureActivity gives RESULT_INIT_FAILED (2) and the number 0. Any other code
            // gives the number 1.
            switch (resultCode){
                case Activity.RESULT_OK:{
                    String qrValue=intent.getStringExtra(CaptureActivity.QR_VALUE_EXTRA);
                    scanCallbackContext.success(qrValue);
                }break;
                case Activity.RESULT_CANCELED:{
                    scanCallbackContext.error("cancelled");
                }break;
                case CaptureActivity.RESULT_INIT_FAILED:{
                    scanCallbackContext.error(SCAN_CANCEL_CODE);
                }break;
                default:{
                    scanCallbackContext.error(SCAN_ERROR_CODE);
                }break;
            }
            // Dropped once answered, so the finished caller is not answered again.
            scanCallbackContext = null;
        }
    }
}
