/*
 * Bridges JavaScript to the Umeng social SDK for WeChat and QQ login and for sharing a web page to
 * WeChat, WeChat Moments or QZone. execute records the callback, arguments and chosen platform in
 * fields. checkPermission then either lets the work run at once or requests the missing
 * permissions, after which onRequestPermissionResult resumes from the stored platform. Login and
 * sharing run on the UI thread through runnables given this plugin, and listener objects also hold
 * this plugin. Each execute overwrites the static callback shared by all instances.
 */
package com.elvadex.plugin.umengsocial;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galralix.jkly.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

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

import unnamed.AuthListener;
import unnamed.AuthRunnable;
import unnamed.PermissionShareRunnable;
import unnamed.ShareResultListener;
import unnamed.ShareRunnable;

public class UmengSocialPlugin extends CordovaPlugin {
    public static String TAG = "UmengSocialPlugin";

    public static CallbackContext socialCallbackContext;
    public Context context;
    /**
     * Result codes sent to JavaScript as strings. "3" marks a platform app that is not installed,
     * and "1" marks a failure reading the share arguments.
     */
    public String resultCodeSuccess = "0";
    public String resultCodeError = "1";
    public String resultCodeCancel = "2";
    private String resultCodeUninstalled = "3";
    /**
     * Positions in the share action's argument array: platform name, then URL, title, description
     * and image.
     */
    private int platformIndex = 0;
    private int UrlIndex = 1;
    private int TitleIndex = 2;
    private int DescriptionIndex = 3;
    private int ImageIndex = 4;
    public JSONArray mArgs;
    public SHARE_MEDIA media;

    private static final String ACTION_AUTH = "auth";
    private static final String ACTION_SHARE = "share";

    private static final int REQ_AUTH_PERMISSION = 110;
    private static final int REQ_SHARE_PERMISSION = 111;

    private static final String[] permissions={
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private boolean checkPermission(int requestCode){
        // Before Android 6.0 permissions are granted at install, so the check is skipped and true
        // is returned.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            List<String> lackPermissions = new ArrayList<String>();
            for (int i=0;i<permissions.length;i++){
                if (!PermissionHelper.hasPermission(this, permissions[i])) {
                    lackPermissions.add(permissions[i]);
                }
            }

            int size = lackPermissions.size();
            // Only the missing permissions are requested; false tells execute to wait for
            // onRequestPermissionResult instead of running now.
            if (size>0){
                String[] permissionArr = new String[size];
                for (int i=0;i<size;i++){
                    permissionArr[i]=lackPermissions.get(i);
                }
                LOG.d(TAG, "request permissions: " + permissionArr);
                PermissionHelper.requestPermissions(this, requestCode, permissionArr);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // A single denied permission fails the whole request with "permission denied". Otherwise
        // the request code picks whether login or sharing resumes, using the media stored by
        // execute.
        for (int result:grantResults){
            if(result==PackageManager.PERMISSION_DENIED){
                socialCallbackContext.error("permission denied");
                return;
            }
        }
        if (REQ_AUTH_PERMISSION==requestCode){
            getPlatformInfo(media);
        }

        if (REQ_SHARE_PERMISSION==requestCode){
            cordova.getActivity().runOnUiThread(new PermissionShareRunnable(this));
        }
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.context = cordova.getActivity();
    }

    // UM Third authorize backs
    public UMAuthListener umAuthListener = new AuthListener(this);
    private UMShareListener shareListener = new ShareResultListener(this);

    /**
     * Shares a web page to the given platform
     * @param platform
     * @param args
     */
    public void shareWebUrl(SHARE_MEDIA platform, JSONArray args){
        try {
            String url = args.getString(UrlIndex);
            String title = args.getString(TitleIndex);
            String description = args.getString(DescriptionIndex);
            String image = args.getString(ImageIndex);

            UMImage umImage;
            // An empty image string or the literal text "null" falls back to the app icon as the
            // thumbnail.
            if ((image.isEmpty())||image.equalsIgnoreCase("null")){
                umImage = new UMImage(context, R.drawable.icon);
            }else {
                umImage = new UMImage(context, image);
            }

            umImage.scaleType = UMImage.ScaleType.SCALE;

            // Checking that the platform app is installed first lets an absent app be reported as
            // code "3" instead of starting a share.
            boolean installation = UMShareAPI.get(context).isInstall(cordova.getActivity(),platform);
            if (installation)
            {
                UMWeb umWeb = new UMWeb(url);
                umWeb.setTitle(title);//标题
                umWeb.setThumb(umImage);	//图片
                umWeb.setDescription(description);//描述

                    new ShareAction(cordova.getActivity()).withMedia(umWeb).setPlatform(platform)
                            .setCallback(shareListener).share();
            }else{
                LOG.d(TAG,"uninstall "+ platform);
                socialCallbackContext.error(resultCodeUninstalled);
            }
        } catch (JSONException e) {
            // A missing element in positions 1 to 4 ends here with code "1".
            LOG.w(TAG, "failed to share url in " + platform);
            socialCallbackContext.error(resultCodeError);
        }
    }

    private void getPlatformInfo(SHARE_MEDIA platform){
        // Login also needs the platform app; without it the caller gets code "3" and no UI work is
        // posted.
        boolean isInstalled = UMShareAPI.get(context).isInstall(cordova.getActivity(), platform);
        if(isInstalled){
            cordova.getActivity().runOnUiThread(new AuthRunnable(this, platform));
        }else{
            socialCallbackContext.error(resultCodeUninstalled);
        }
    }

    @Override
    public boolean execute(String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {
        LOG.d(TAG, "receive third party auth from js:" + action);
        // Stored before the action is checked, so even an unknown action replaces the callback and
        // arguments kept from the previous request.
        socialCallbackContext = callbackContext;
        mArgs = args;

        if (ACTION_AUTH.equals(action)) {
            // Login accepts "weixin" or "qq" in any letter case; any other name returns false,
            // which Cordova reports as an invalid action.
            String platform = args.getString(0).toLowerCase();
            if ("weixin".equals(platform)) {
                media = SHARE_MEDIA.WEIXIN;
            } else if ("qq".equals(platform)) {
                media = SHARE_MEDIA.QQ;
            } else {
                return false;
            }

            if(checkPermission(REQ_AUTH_PERMISSION)) {
                getPlatformInfo(media);
            }
            return true;
        }

        if (ACTION_SHARE.equals(action))
        {
            String platform = args.getString(platformIndex).toLowerCase();
            // Share names differ from the login names: "weixinhy" and "weixincircle" map to the
            // two WeChat targets, and "qzone" maps to QZone.
            if ("weixinhy".equals(platform)) {
                media = SHARE_MEDIA.WEIXIN;
            } else if ("weixincircle".equals(platform)) {
                media = SHARE_MEDIA.WEIXIN_CIRCLE;
            } else if ("qzone".equals(platform)) {
                media = SHARE_MEDIA.QZONE;
            } else {
                return false;
            }
            if(checkPermission(REQ_SHARE_PERMISSION)) {
                cordova.getActivity().runOnUiThread(new ShareRunnable(this, args));
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Umeng share API obtained for this context when the plugin is destroyed.
        UMShareAPI.get(context).release();
    }
}
