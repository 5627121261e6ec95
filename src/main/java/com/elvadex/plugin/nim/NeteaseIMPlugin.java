/*
 * Cordova entry point that routes every JS imMethod call to IMKitController through reflection,
 * after making sure the phone-state, audio, storage and camera permissions are held. execute
 * stores the args and callback, then runs imMethod at once if nothing is missing. Otherwise it
 * requests the missing permissions, and onRequestPermissionResult replays the stored call once all
 * are granted. onPause and onResume also set the NIM chatting account according to the page type
 * that SessionContext reports.
 */
package com.elvadex.plugin.nim;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PermissionHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SessionContext;

public class NeteaseIMPlugin extends CordovaPlugin {
    private static String TAG = "NeteaseIMPlugin";
    private final static int REQ_NIM_PERMISSION = 1000;
    private final static String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    private static Context mContext;
    /**
     * These two fields hold the latest imMethod call so it can be replayed after a permission
     * prompt. A second call made before the answer overwrites the first, and only the second is
     * replayed.
     */
    private CallbackContext imCallbackContext;
    private JSONArray imArgs;


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        mContext = cordova.getActivity();
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean result = false;

        if (action.equals("imMethod")) {
            this.imCallbackContext = callbackContext;
            this.imArgs = args;
            if (checkPermission(REQ_NIM_PERMISSION)) {
                imMethod(args, callbackContext);
            }
            // Returns true even while permissions are pending; the result then comes from the
            // replay or from the denial error.
            result = true;
        }
        return result;
    }

    /**
     * 执行网易云信
     */
    private void imMethod(JSONArray args, CallbackContext callbackContext) {
        try {
            // Expects args[0] to be an object with function and params. If that object is missing,
            // json is null and the exception lands in the catch as an error callback. An empty
            // function name does nothing and sends no result.
            JSONObject json = args.optJSONObject(0);
            String function = json.optString("function");
            JSONObject params = json.optJSONObject("params");
            if (!function.isEmpty()) {
                Class controllerClass = Class.forName("com.elvadex.plugin.nim.IMKitController");
                // getMethod finds only public methods with exactly (JSONObject, CallbackContext).
                // For example, function getUser with params {...} calls
                // IMKitController.getUser(params, callback). An unknown name throws
                // NoSuchMethodException, which the catch turns into an error callback.
                Method func = controllerClass.getMethod(function, JSONObject.class, CallbackContext.class);
                // Invoked on the singleton; getInstance also resets its static context to the
                // current activity.
                func.invoke(IMKitController.getInstance(cordova.getActivity()), params, callbackContext);
            }
        } catch (Exception e){
            LOG.e(TAG, "invoke imMethod: " + args, e);
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * 校验权限
     * @param requestCode
     * @return true 代表有调用权限
     */
    private boolean checkPermission(int requestCode) {
        // Below Android 6.0 permissions are granted at install time, so the check passes without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (!PermissionHelper.hasPermission(this, permissions[i])) {
                    list.add(permissions[i]);
                }
            }
            int size = list.size();
            // Only the missing permissions are requested. For example, if only CAMERA is absent, a
            // one-element array is requested and false is returned, so execute leaves the call to
            // the permission result.
            if (size > 0) {
                String[] requestPermissions = new String[size];
                for (int i = 0; i < size; i++) {
                    requestPermissions[i] = list.get(i);
                }
                PermissionHelper.requestPermissions(this, requestCode , requestPermissions);
                return false;
            }
        }
        return true;
    }

    /**
     * 校验权限回调
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                // A single denial fails the pending call, which is not retried.
                this.imCallbackContext.error("permission denied");
                return;
            }
        }

        switch (requestCode) {
            case REQ_NIM_PERMISSION: {
                imMethod(this.imArgs, this.imCallbackContext);
            }
        }
    }


    /**
     * 页面隐藏时清除当前聊天账号
     */
    @Override
    public void onPause(boolean multitasking) {
        String pageType = SessionContext.getCurrentAccount();
        // Leaving the session list or a chat page clears the chatting account; other page types
        // leave it as it is.
        if ("SESSION".equals(pageType) || "CHAT".equals(pageType)) {
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        }
    }

    /**
     * 页面恢复时按当前页面重新设置聊天账号
     */
    @Override
    public void onResume(boolean multitasking) {
        String pageType = SessionContext.getCurrentAccount();
        if ("SESSION".equals(pageType)) {
            // The session-list page sets the literal account all with type None. A chat page
            // restores the session id and type stored in SessionContext.
            NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
        } else if ("CHAT".equals(pageType)) {
            NIMClient.getService(MsgService.class).setChattingAccount(SessionContext.getCurrentSessionId(), SessionContext.getCurrentSessionType());
        }
    }


}
