/*
 * Cordova plugin through which the web layer logs in to RTC, starts an outgoing video call, logs
 * out, and registers a long-lived callback for incoming messages. For login and video, execute
 * stores the callback context and arguments. It then runs loginRtc or lauchVideo at once when all
 * four permissions are held, or requests the missing ones and resumes from
 * onRequestPermissionResult under request code 0 or 1. The activity and the video and receive
 * callbacks sit in static fields, so the static sendReceiveMessage can push messages without a
 * plugin instance.
 */
package com.galralix.jkly.plugin.RTCPlugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RtcHelper;


public class TyRtc extends CordovaPlugin {
    private static final String TAG = "TYRtc";

    /**
     * Action names matched by execute; the private constructor keeps the holder from being
     * instantiated.
     */
    static class CommandNames {
        private static final String LOGIN_COMMAND = "login";
        private static final String VIDEO_COMMAND = "video";
        private static final String LOGOUT_COMMAND = "logout";
        private static final String RECEIVE_VIDEO_MESSAGE_COMMAND = "receiveVideoMessage";

        private CommandNames() {}
    }

    private CallbackContext loginCallbackContext;

    private String loginUserId;

    /**
     * Null until a receiveVideoMessage action arrives; each later one replaces it, so only the
     * latest caller gets messages.
     */
    private static CallbackContext recieveCallbackContext;
    private static CallbackContext vedioCallbackContext;

    /**
     * Arguments of the latest video action, kept so lauchVideo can still pass them on after a
     * permission prompt.
     */
    private JSONArray args;
    private static final String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static Activity cordovaActivity;

    private static final int TAKE_LOGIN_SEC = 0;
    private static final int TAKE_VIDEO_SEC = 1;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        cordovaActivity = cordova.getActivity();
    }

    /**
     * The user id and login callback go to RtcHelper before initialize and restartLogin; nothing
     * is sent on the callback from here.
     */
    private void loginRtc() {
        RtcHelper.getInstance().setUserContext(loginUserId, loginCallbackContext);
        RtcHelper.getInstance().initialize(cordovaActivity);
        RtcHelper.getInstance().restartLogin();
    }

    /**
     * setCallParams runs before the activity starts so RTCVideoOutActivity has the arguments and
     * callback. Success tells JS only that the activity was started; any exception is reported as
     * ERROR on the receive callback instead.
     */
    private void lauchVideo() {
        try {
            RTCVideoOutActivity.setCallParams(args, vedioCallbackContext);
            Intent intent = new Intent(cordovaActivity, RTCVideoOutActivity.class);
            cordovaActivity.startActivity(intent);
            vedioCallbackContext.success();
        } catch (Exception e) {
            LOG.e(TAG, "发起视频失败:", e.getMessage());
            sendReceiveMessage("{\"status\": ERROR}", false);
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Login and video return true at once even while a permission request is pending, and
        // their stored callback is answered later.
        if (CommandNames.LOGIN_COMMAND.equals(action)) {
            loginCallbackContext = callbackContext;
            // getString(0) throws JSONException on an empty array, which execute passes on to
            // Cordova.
            loginUserId = args.getString(0);
            if (checkPermission(TAKE_LOGIN_SEC)) {
                loginRtc();
            }
            return true;
        } else if (CommandNames.VIDEO_COMMAND.equals(action)) {
            vedioCallbackContext = callbackContext;
            this.args = args;
            if (checkPermission(TAKE_VIDEO_SEC)) {
                lauchVideo();
            }
            return true;
        } else if (CommandNames.LOGOUT_COMMAND.equals(action)) {
            RtcHelper.getInstance().release();
            return true;
        } else if (CommandNames.RECEIVE_VIDEO_MESSAGE_COMMAND.equals(action)) {
            recieveCallbackContext = callbackContext;
            JSONObject obj = new JSONObject();
            obj.put("result", "initSuccess");
            PluginResult result = new PluginResult(PluginResult.Status.OK, obj);
            // keepCallback keeps this context open so later sendReceiveMessage results reach the
            // same JS callback.
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }
        return true;
    }

    private boolean checkPermission(int requestCode) {
        // Below API 23 permissions are granted at install time, so the check passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> totalRequestPermissions = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                if (!PermissionHelper.hasPermission(this, permissions[i])) {
                    totalRequestPermissions.add(permissions[i]);
                }
            }
            int count = totalRequestPermissions.size();
            if (count > 0) {
                String[] needPermission = new String[count];
                for (int i = 0; i < count; i++) {
                    needPermission[i] = totalRequestPermissions.get(i);
                }
                // Returns false so the caller waits; the action resumes in
                // onRequestPermissionResult with the same requestCode.
                PermissionHelper.requestPermissions(this, requestCode, needPermission);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // One denied permission fails the whole action with "permission denied", so camera granted
        // but microphone denied still fails login.
        for (int r : grantResults) {
            if (PackageManager.PERMISSION_DENIED == r) {
                if (TAKE_LOGIN_SEC == requestCode) {
                    loginCallbackContext.error("permission denied");
                } else if (TAKE_VIDEO_SEC == requestCode) {
                    vedioCallbackContext.error("permission denied");
                }
                return;
            }
        }
        // Only codes 0 and 1 resume an action; any other code does nothing.
        if (requestCode == TAKE_LOGIN_SEC) {
            loginRtc();
        }
        if (TAKE_VIDEO_SEC == requestCode) {
            lauchVideo();
        }
    }

    /**
     * Sends {"TyMessage": msg} as OK or ERROR per successFlag, keeping the callback open; before
     * any receiveVideoMessage registration the message is dropped.
     */
    public static void sendReceiveMessage(String msg, boolean successFlag) {
        if (recieveCallbackContext != null) {

            PluginResult result;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("TyMessage", msg);
            } catch (JSONException e) {
                LOG.e(TAG, "sendReceiveMessage:", e.getMessage());
                result = new PluginResult(PluginResult.Status.ERROR, jsonObject);
                result.setKeepCallback(true);
                recieveCallbackContext.sendPluginResult(result);
            }
            if (successFlag) {
                result = new PluginResult(PluginResult.Status.OK, jsonObject);
            } else {
                result = new PluginResult(PluginResult.Status.ERROR, jsonObject);
            }
            result.setKeepCallback(true);
            recieveCallbackContext.sendPluginResult(result);
        }
    }
}
