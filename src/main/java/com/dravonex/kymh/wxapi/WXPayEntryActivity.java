/*
 * Receives a WeChat payment answer and hands it back to the calling activity as its result.
 * onCreate shows a full-screen background image, builds the WeChat API client and passes the
 * launching intent to it. onNewIntent passes each later intent to the same client. The client
 * calls onResp, which returns RESULT_OK with the error code and finishes. onStop sets a
 * RESULT_CANCELED result in the meantime, and onResume may start KYMH, depending on firstResume.
 */
package com.dravonex.kymh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;

import com.dravonex.kymh.KYMH;
import com.dravonex.kymh.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;

	private String appId = "YOUR_WECHAT_APP_ID";

	/**
	 * Starts true and is set true again by onStop, so KYMH is started only by a resume that
	 * follows a pause without a stop.
	 */
	private boolean firstResume = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.bg);
		LayoutParams ll = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		iv.setLayoutParams(ll);
		setContentView(iv);
		// The client must exist before handleIntent here and in onNewIntent; onNewIntent relies on
		// onCreate having run.
		wxApi = WXAPIFactory.createWXAPI(this, appId);
		wxApi.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this answer rather than
		// the original launch.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp baseResp) {
		Intent intent = new Intent();
		intent.putExtra("pay_result", "wxpay");
		// The code travels as a string, so the receiver reads it with getStringExtra; for example,
		// errCode 0 becomes "0".
		intent.putExtra("pay_result_status", Integer.toString(baseResp.errCode));
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	protected void onResume() {
		if (!firstResume) {
			// 如果不是第一启动则启动页面
			Intent i = new Intent(WXPayEntryActivity.this,KYMH.class);
			startActivity(i);
		}
		firstResume = false;
		super.onResume();
	}
	
	public void onStop(){
		// The activity stays while WeChat is shown, so WeChat's answer reaches onNewIntent; this
		// result without a status counts only if it ends before that answer. A resume after the
		// stop then stays here, as the first one does.
		firstResume = true;
		Intent intent = new Intent();
		intent.putExtra("pay_result", "wxpay");
		setResult(Activity.RESULT_CANCELED, intent);
		System.out.println("home2");
		super.onStop();
	};
}
