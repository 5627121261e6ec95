// Stand-in for Umeng U-Share's ShareAction: shares a web page to WeChat through the real WeChat SDK, to QQ or QZone
// through the QQ app (see UMShareAPI).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** WeChat chat or moments, QQ or QZone: the page goes to WeChat or QQ, whose answer comes to the listener. */
    public void share() {
        listener.onStart(platform);
        // Every platform other than the two WeChat ones goes to QQ in this stub, unlike U-Share,
        // which shares to each platform it supports, Sina Weibo included.
        if (platform != SHARE_MEDIA.WEIXIN && platform != SHARE_MEDIA.WEIXIN_CIRCLE) {
            shareToQQ();
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(web.toUrl()));
        message.title = web.getTitle();
        message.description = web.getDescription();
        Bitmap thumb = web.getThumbImage() == null ? null : web.getThumbImage().asBitmap();
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = platform == SHARE_MEDIA.WEIXIN_CIRCLE ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        UMShareAPI api = UMShareAPI.get(activity);
        api.shareListener = listener;
        api.sharePlatform = platform;
        if (!api.sendToWeixin(activity, req)) {
            api.shareListener = null;
            listener.onError(platform, new IllegalStateException("WeChat took no share"));
        }
    }

    private void shareToQQ() {
        Intent intent = new Intent(UMShareAPI.QQ_SHARE).putExtra("url", web.toUrl()).putExtra("title", web.getTitle())
                .putExtra("description", web.getDescription());
        Bitmap image = web.getThumbImage() == null ? null : web.getThumbImage().asBitmap();
        if (image != null) {
            intent.putExtra("image", image);
        } else if (web.getThumbImage() != null) {
            intent.putExtra("image", web.getThumbImage().toUrl());
        }
        UMShareAPI api = UMShareAPI.get(activity);
        api.shareListener = listener;
        api.sharePlatform = platform;
        if (!api.startQQ(activity, intent, UMShareAPI.REQUEST_QQ_SHARE)) {
            api.shareListener = null;
            listener.onError(platform, new IllegalStateException("QQ took no share"));
        }
    }
}
