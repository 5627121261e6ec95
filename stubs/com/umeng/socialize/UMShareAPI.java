// Stand-in for Umeng U-Share's UMShareAPI: WeChat sign-in and share go through the real WeChat SDK; QQ sign-in and
// QQ/QZone share start the QQ app (com.tencent.mobileqq) for a result: action QQ_LOGIN (request code 11101) or
// QQ_SHARE (10103, extras url, title, description, image: a Bitmap of the app's drawable or the image URL).
// Its answer comes to onActivityResult: RESULT_OK completes (sign-in: the extras as the user data),
// RESULT_CANCELED cancels, anything else is an error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_GET_PROFILE = 2;
    static final String QQ_LOGIN = "com.umeng.socialize.qq.LOGIN";
    static final String QQ_SHARE = "com.umeng.socialize.qq.SHARE";
    private static final int REQUEST_QQ_LOGIN = 11101;
    static final int REQUEST_QQ_SHARE = 10103;
    private static UMShareAPI instance;
    private UMAuthListener authListener;
    UMShareListener shareListener;
    SHARE_MEDIA sharePlatform;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * The config is ignored in this stub, unlike U-Share, whose UMShareAPI applies it to later
     * sign-ins and shares.
     */
    public void setShareConfig(UMShareConfig config) {
    }

    /** QQ answers here, to the kept sign-in or share; WeChat answers at WXCallbackActivity. Drops what waits. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMAuthListener auth = authListener;
        UMShareListener share = shareListener;
        release();
        if (requestCode == REQUEST_QQ_LOGIN && auth != null) {
            if (resultCode == Activity.RESULT_OK) {
                Map<String, String> user = new HashMap<String, String>();
                Bundle extras = data == null ? null : data.getExtras();
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        user.put(key, String.valueOf(extras.get(key)));
                    }
                }
                auth.onComplete(SHARE_MEDIA.QQ, ACTION_GET_PROFILE, user);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                auth.onCancel(SHARE_MEDIA.QQ, ACTION_GET_PROFILE);
            } else {
                auth.onError(SHARE_MEDIA.QQ, ACTION_GET_PROFILE, new Exception("QQ answered " + resultCode));
            }
        } else if (requestCode == REQUEST_QQ_SHARE && share != null) {
            if (resultCode == Activity.RESULT_OK) {
                share.onResult(sharePlatform);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                share.onCancel(sharePlatform);
            } else {
                share.onError(sharePlatform, new Exception("QQ answered " + resultCode));
            }
        }
    }

    public void release() {
        authListener = null;
        shareListener = null;
    }

    /** Whether the platform's app is installed: WeChat for WEIXIN/WEIXIN_CIRCLE, QQ for QQ/QZONE. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        boolean weixin = platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE;
        try {
            activity.getPackageManager().getPackageInfo(weixin ? "com.tencent.mm" : "com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** WeChat or QQ: asks that app to sign the user in; its answer comes to the listener. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (platform == SHARE_MEDIA.QQ) {
            authListener = listener;
            if (!startQQ(activity, new Intent(QQ_LOGIN), REQUEST_QQ_LOGIN)) {
                authListener = null;
                listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("QQ took no request"));
            }
            return;
        }
        if (platform != SHARE_MEDIA.WEIXIN) {
            listener.onError(platform, ACTION_GET_PROFILE, new UnsupportedOperationException(platform + " sign-in"));
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "auth" + System.currentTimeMillis();
        authListener = listener;
        if (!sendToWeixin(activity, req)) {
            authListener = null;
            listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("WeChat took no request"));
        }
    }

    /** The WeChat API for the app id of PlatformConfig. */
    public IWXAPI weixinApi(Context context) {
        return WXAPIFactory.createWXAPI(context, PlatformConfig.weixinAppId);
    }

    boolean sendToWeixin(Activity activity, BaseReq req) {
        IWXAPI api = weixinApi(activity);
        api.registerApp(PlatformConfig.weixinAppId);
        return api.sendReq(req);
    }

    /** Starts the QQ app's screen of the intent's action for a result; false if QQ has none. */
    boolean startQQ(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent.setPackage("com.tencent.mobileqq"), requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** WeChat's answer to the kept sign-in or share: 0 completes, a user cancel cancels, else an error. */
    public void onWeixinResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            UMAuthListener listener = authListener;
            authListener = null;
            if (listener == null) {
                return;
            }
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                SendAuth.Resp auth = (SendAuth.Resp) resp;
                Map<String, String> data = new HashMap<String, String>();
                String[] fields = {"code", auth.code, "state", auth.state, "lang", auth.lang, "country", auth.country,
                        "openid", auth.openId};
                for (int i = 0; i < fields.length; i += 2) {
                    if (fields[i + 1] != null) {
                        data.put(fields[i], fields[i + 1]);
                    }
                }
                listener.onComplete(SHARE_MEDIA.WEIXIN, ACTION_GET_PROFILE, data);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                listener.onCancel(SHARE_MEDIA.WEIXIN, ACTION_GET_PROFILE);
            } else {
                listener.onError(SHARE_MEDIA.WEIXIN, ACTION_GET_PROFILE, new Exception(resp.errCode + " " + resp.errStr));
            }
            return;
        }
        UMShareListener listener = shareListener;
        shareListener = null;
        if (listener == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            listener.onResult(sharePlatform);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel(sharePlatform);
        } else {
            listener.onError(sharePlatform, new Exception(resp.errCode + " " + resp.errStr));
        }
    }
}
