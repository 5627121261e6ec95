/*
 * An activity that builds a Weibo webpage share from the "shareArgs" intent extra and launches the
 * Weibo client. Weibo's answer comes back through onNewIntent, or through onCreate when the
 * activity is restored. onResponse then maps it to a result on SharePlugin's static callback. The
 * returnToApp flag decides whether a resume should send the user back to the main KYMH activity.
 */
package com.dravonex.kymh.share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.dravonex.kymh.KYMH;
import com.dravonex.kymh.R;
import com.dravonex.kymh.plugin.share.SharePlugin;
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

/**
 * 微博分享入口, 处理微博回调
 */
public class WbResActivity extends Activity implements IWeiboHandler.Response {
	private IWeiboShareAPI weiboShareApi = null;
	private final int thumbSize = 150;// 微博分享缩略图大小
	private boolean returnToApp = true;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		weiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		weiboShareApi.registerApp();

		// Expected order is url, title, description; the title also serves as the default text.
		String[] shareArgs = getIntent().getStringArrayExtra("shareArgs");

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		WebpageObject wbpageObject = new WebpageObject();
		wbpageObject.identify = Utility.generateGUID();
		wbpageObject.actionUrl = shareArgs[0];
		wbpageObject.title = shareArgs[1];
		wbpageObject.description = shareArgs[2];
		wbpageObject.defaultText = shareArgs[1];

		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);
		// Scaled to a 150 by 150 square whatever the icon's aspect ratio.
		Bitmap bmp = Bitmap.createScaledBitmap(thumb, thumbSize, thumbSize,
				true);

		wbpageObject.setThumbImage(bmp);
		weiboMessage.mediaObject = wbpageObject;

		final SendMultiMessageToWeiboRequest wbRequest = new SendMultiMessageToWeiboRequest();
		// Timestamp followed by "webpage", for example "123webpage", which identifies this
		// request.
		wbRequest.transaction = String.valueOf(System.currentTimeMillis()
				+ "webpage");
		wbRequest.multiMessage = weiboMessage;

		boolean isSuccess = weiboShareApi.sendRequest(this, wbRequest);// 发送请求消息到微博，唤起微博分享界面
		// On a failed launch the user sees a toast and the activity closes, and the JavaScript
		// callback gets no answer.
		if (!isSuccess) {
			Toast.makeText(this, "分享到微博失败,请下载并安装最新的微博客户端", Toast.LENGTH_SHORT).show();
			finish();
		} else if (savedInstanceState != null) {
			// When restored from saved state, the current intent is checked for a Weibo response.
			weiboShareApi.handleWeiboResponse(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes later getIntent calls return the response intent.
		setIntent(intent);
		weiboShareApi.handleWeiboResponse(intent, this);
	}

	@Override
	protected void onResume() {
		// returnToApp is set again by each stop, so only a resume after a bare pause, not one after
		// Weibo, sends the user back to the main activity.
		if (!returnToApp) {
			// 再次恢复时回到应用主界面
			Intent intent = new Intent(this, KYMH.class);
			startActivity(intent);
		}

		returnToApp = false;
		super.onResume();
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Answers whichever context SharePlugin stored last: "0" for success, "2" for cancel, and
		// "1" for failure or any other code.
		CallbackContext wbCallBackContext = SharePlugin.callbackContext;
		switch (baseResp.errCode) {
			case WBConstants.ErrorCode.ERR_OK:
				wbCallBackContext.success("0");
				break;
			case WBConstants.ErrorCode.ERR_CANCEL:
				wbCallBackContext.error("2");
				break;
			case WBConstants.ErrorCode.ERR_FAIL:
				wbCallBackContext.error("1");
				break;
			default:
				wbCallBackContext.error("1");
				break;
		}
		// Closes the activity once a result has been delivered.
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The activity stays while Weibo is shown, so Weibo's answer reaches onNewIntent.
		returnToApp = true;
	}
}
