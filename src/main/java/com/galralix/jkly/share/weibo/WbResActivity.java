/*
 * Shares a web page to Weibo and returns the outcome to the JavaScript callback SharePlugin keeps
 * statically. onCreate builds the page from the three strings in the "shareArgs" extra and sends
 * it, closing with a toast when sending fails. Weibo's answer arrives through onNewIntent, or
 * through onCreate after a recreation, and onResponse maps it to a code and finishes. onResume and
 * onStop share the wasStopped flag.
 */
package com.galralix.jkly.share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.galralix.jkly.KYMH;
import com.galralix.jkly.R;
import com.galralix.jkly.plugin.share.SharePlugin;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;

import org.apache.cordova.CallbackContext;

public class WbResActivity extends Activity implements IWeiboHandler.Response {

	private IWeiboShareAPI weiboShareApi = null;

	private final int thumbSize = 150;

	private boolean wasStopped = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		weiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		weiboShareApi.registerApp();

		// Index 0 is the link, 1 the title and default text, 2 the description; a missing extra or
		// fewer than three entries throws here.
		String[] shareArgs = getIntent().getStringArrayExtra("shareArgs");

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		WebpageObject webpage = new WebpageObject();
		webpage.identify = Utility.generateGUID();
		webpage.actionUrl = shareArgs[0];
		webpage.title = shareArgs[1];
		webpage.description = shareArgs[2];

		webpage.defaultText = shareArgs[1];
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);
		// The app icon is scaled to a 150 by 150 thumbnail with filtering, ignoring its aspect
		// ratio.
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize,
				true);
		webpage.setThumbImage(thumb);

		weiboMessage.mediaObject = webpage;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// Current time in milliseconds plus "webpage", e.g. 123 gives "123webpage", labels the
		// request.
		request.transaction = String
				.valueOf((System.currentTimeMillis() + "webpage"));
		request.multiMessage = weiboMessage;

		if (!weiboShareApi.sendRequest(this, request)) {
			Toast.makeText(this, "分享到微博失败,请下载并安装最新的微博客户端",
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// Only a recreated activity reads its intent as a response; a fresh one's intent holds
			// the share arguments.
			if (savedInstanceState != null) {
				weiboShareApi.handleWeiboResponse(getIntent(), this);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		weiboShareApi.handleWeiboResponse(intent, this);
	}

	@Override
	protected void onResume() {
		// wasStopped begins true and is set again by each stop, so the first resume and a resume
		// after Weibo do nothing; only a resume after a bare pause reopens the main activity.
		if (!wasStopped) {
			startActivity(new Intent(this, KYMH.class));
		}
		wasStopped = false;
		super.onResume();
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		CallbackContext weiboShareCallback = SharePlugin.callbackContext;
		// Success reports "0"; cancel reports "2" as an error; failure and any other code report
		// "1" as an error.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			weiboShareCallback.success("0");
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			weiboShareCallback.error("2");
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			weiboShareCallback.error("1");
			break;
		default:
			weiboShareCallback.error("1");
			break;
		}
		finish();
	}

	/**
	 * The activity stays while Weibo is shown, so Weibo's answer reaches onNewIntent.
	 */
	@Override
	public void onStop() {
		super.onStop();
		wasStopped = true;
	}

}
