/*
 * A Cordova plugin that handles WeChat and QQ authorization actions, and shares a web link to
 * Qzone, Sina Weibo, WeChat friends or WeChat moments through the Umeng social SDK. execute stores
 * the caller's callback in a static field and checks that the needed client app is installed. It
 * then posts the work to the UI thread as runnables, and share actions go to a
 * ShareDispatchRunnable. shareWebUrl builds the link card from the first three string arguments
 * and reports failures on that same static callback as code strings. Both Umeng listeners are
 * built around this plugin instance.
 */
package com.dravonex.kymh.plugin.thirdpartyauth;

import android.content.Context;

import com.dravonex.kymh.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AuthCallbackListener;
import unnamed.ShareCallbackListener;
import unnamed.WxAuthRunnable;
import unnamed.QqAuthRunnable;
import unnamed.ShareDispatchRunnable;
import unnamed.SharePlatform;
import unnamed.ShareImage;
import unnamed.ShareWebMedia;

public class ThirdPartyAuthPlugin extends CordovaPlugin {
    private static final String ACTION_WXAUTH = "wxauth";
    private static final String ACTION_QQAUTH = "qqauth";
    private static final String ACTION_QZONESHARE = "qzoneshare";
    private static final String ACTION_WBSHARE = "sinashare";
    private static final String ACTION_WXHYSHARE = "wxhyshare";
    private static final String ACTION_WXCIRCLESHARE = "wxcircleshare";
    /**
     * Overwritten by each execute call; shareWebUrl answers through this field, not through a
     * parameter.
     */
    public static CallbackContext callbackContext;
    public Context context;
    private int UrlIndex = 0;
    private int TitleIndex = 1;
    private int DescriptionIndex = 2;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Set only here, so shareWebUrl and onDestroy depend on initialize having run first.
        context = cordova.getActivity();
    }

    /**
     * Expects args in the order url, title, description; a missing or non-string entry throws
     * JSONException, which is reported as error "1".
     */
    public void shareWebUrl(final String action, JSONArray args) {

        try {
            String url = args.getString(UrlIndex);
            String title = args.getString(TitleIndex);
            String description = args.getString(DescriptionIndex);

            ShareImage image = new ShareImage(context, R.drawable.icon);
            //定义默认分享到的平台
            SharePlatform platform = SharePlatform.QZONE;

            if (ACTION_QZONESHARE.equals(action)) {
                platform = SharePlatform.QZONE;
            } else if (ACTION_WBSHARE.equals(action)) {
                platform = SharePlatform.SINA;
            } else if (ACTION_WXCIRCLESHARE.equals(action)) {
                platform = SharePlatform.WEIXIN_CIRCLE;
            } else if (ACTION_WXHYSHARE.equals(action)) {
                platform = SharePlatform.WEIXIN;
            }
            // If the target client is not installed, the plugin answers error "3" and shares
            // nothing.
            if (UMShareAPI.get(context).isInstall(cordova.getActivity(), platform)) {
                ShareWebMedia web = new ShareWebMedia(url);
                web.setTitle(title);//标题
                web.setThumb(image);//缩略图
                web.setDescription(description);//描述
                // The result arrives later through shareListener, not through a return value.
                new ShareAction(cordova.getActivity()).withMedia(web)
                        .setPlatform(platform)
                        .setCallback(shareListener).share();
            } else {
                callbackContext.error("3");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error("1");
        }
    }

    /**
     * Field initializers like this run when the plugin is constructed, before initialize sets
     * context.
     */
    public UMAuthListener umAuthListener = new AuthCallbackListener(this);

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        LOG.d("KYMH", "receive third party auth from js:" + action);

        ThirdPartyAuthPlugin.callbackContext = callbackContext;
        // For both authorization actions, the install check runs on the calling thread and only
        // the login itself is posted to the UI thread.
        if (ACTION_WXAUTH.equals(action)) {
            if (UMShareAPI.get(context).isInstall(cordova.getActivity(), SharePlatform.WEIXIN)) {
                cordova.getActivity().runOnUiThread(new WxAuthRunnable(this));
            } else {
                callbackContext.error("3");
            }
        } else if (ACTION_QQAUTH.equals(action)) {
            if (UMShareAPI.get(context).isInstall(cordova.getActivity(), SharePlatform.QQ)) {
                cordova.getActivity().runOnUiThread(new QqAuthRunnable(this));
            } else {
                callbackContext.error("3");
            }
        } else if (ACTION_QZONESHARE.equals(action) || ACTION_WBSHARE.equals(action) || ACTION_WXCIRCLESHARE.equals(action) || ACTION_WXHYSHARE.equals(action)) {
            cordova.getActivity().runOnUiThread(new ShareDispatchRunnable(this, action, args));
        } else {
            // Returning false lets Cordova report the action as not found; true means a result
            // will come later or has already been sent.
            return false;
        }
        return true;
    }

    private UMShareListener shareListener = new ShareCallbackListener(this);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the Umeng SDK resources tied to this activity context.
        UMShareAPI.get(context).release();
    }
}
