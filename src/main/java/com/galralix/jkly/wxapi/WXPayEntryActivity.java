package com.galralix.jkly.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galralix.jkly.KYMH;
import com.galralix.jkly.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.LOG;

/**
 * Receives WeChat pay results and passes them back through setResult.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static String logTag = "WXPayEntryActivity";

	private IWXAPI wxApi;
	private String appId = "YOUR_WECHAT_APP_ID";

	private boolean wasStopped = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.bg);
		iv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(iv);

		wxApi = WXAPIFactory.createWXAPI(this, appId);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent mIntent = new Intent();
		mIntent.putExtra("pay_result", "wxpay");
		// The raw WeChat errCode is passed as a string; RESULT_OK only tells that WeChat
		// answered, so callers must read the status extra.
		mIntent.putExtra("pay_result_status",
				java.lang.Integer.toString(resp.errCode));
		setResult(RESULT_OK, mIntent);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * As in WbResActivity, only a resume after a bare pause, not the first nor one after a stop,
	 * returns to the main activity.
	 */
	@Override
	protected void onResume() {
		if (!wasStopped) {
			startActivity(new Intent(this, KYMH.class));
		}
		wasStopped = false;
		super.onResume();
	}

	@Override
	public void onStop() {
		// The activity stays while WeChat is shown, so WeChat's answer reaches onNewIntent. If it
		// ends before onResp, the caller gets this result with no status extra.
		wasStopped = true;
		Intent mIntent = new Intent();
		mIntent.putExtra("pay_result", "wxpay");
		setResult(RESULT_CANCELED, mIntent);
		LOG.d(logTag, "home2");
		super.onStop();
	}
}
