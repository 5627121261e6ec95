// Stand-in for the old Weibo share SDK's entry: hands a share to an installed Weibo app and reads its answer.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WebpageObject;

public class WeiboShareSDK {
    static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareApi(context, appKey);
    }

    private static final class ShareApi implements IWeiboShareAPI {
        private final Context context;
        private final String appKey;

        ShareApi(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        private boolean isWeiboInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean registerApp() {
            // This stub only checks that the Weibo app is installed, unlike the Weibo SDK, whose
            // registerApp also registers the app key with the Weibo app.
            return isWeiboInstalled();
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            if (!isWeiboInstalled()) {
                return false;
            }
            WebpageObject page = request.multiMessage.mediaObject;
            Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY").setPackage(WEIBO_PACKAGE)
                    .putExtra("_weibo_appKey", appKey).putExtra("_weibo_appPackage", activity.getPackageName())
                    .putExtra("_weibo_transaction", request.transaction)
                    .putExtra("_weibo_message_webpage_identify", page.identify)
                    .putExtra("_weibo_message_webpage_url", page.actionUrl)
                    .putExtra("_weibo_message_webpage_title", page.title)
                    .putExtra("_weibo_message_webpage_description", page.description)
                    .putExtra("_weibo_message_webpage_text", page.defaultText)
                    .putExtra("_weibo_message_webpage_thumb", page.thumbData);
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra("_weibo_resp_errcode", -1);
            response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
            handler.onResponse(response);
            return true;
        }
    }
}
