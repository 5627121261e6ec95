/*
 * Drives a payment request for a Cordova plugin and, separately, the download and install of a
 * payment plugin package. startPayment runs requestPayment on a worker thread, which builds a
 * query URL from params and calls the server. On a successful JSON reply it stores the returned
 * trade number and mode in params and launches QYPayActivity for a result; failures reach
 * JavaScript as an ERROR plugin result. The install path runs showInstallDialog, then
 * showDownloadDialog, then QyApkDownloadTask and QyProgressHandler, which share the progress,
 * saveDir and cancelled fields and the handler.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.galralix.jkly.R;
import com.galralix.jkly.payment.quyipay.QYPayActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public class QyPayment {
	public static String TAG = "QYPayment";
	CordovaPlugin plugin;
	private CallbackContext callbackContext;

	/**
	 * Set on any failure in requestPayment; a non-null value is what makes the finally block send
	 * an ERROR result.
	 */
	private String errorMessage;

	private ProgressDialog loadingDialog;

	static final int MSG_PROGRESS = 1;
	static final int MSG_DONE = 2;

	ProgressDialog progressDialog;

	String saveDir;
	/**
	 * Percentage written by the download thread and read by the handler when MSG_PROGRESS arrives.
	 */
	int progress;
  /**
   * Set by the dialog's cancel button; the download loop stops once it sees true.
   */
  boolean cancelled = false;

	/**
	 * Bound to the looper of the thread that constructs QyPayment, so the download thread's posts
	 * update the dialog on that thread.
	 */
	@SuppressLint("HandlerLeak")
  Handler handler = new QyProgressHandler(this);

	private Runnable downloadTask = new QyApkDownloadTask(this);

	private Map<String, String> params = null;

	public QyPayment(CordovaPlugin plugin, Map<String, String> params, CallbackContext callbackContext) {
		this.params = params;
		this.plugin = plugin;
		this.callbackContext = callbackContext;
	}

	public void startPayment() {
		startPayThread();
	}

	private void startPayThread(){
		new QyPayRequestThread(this).start();
	}

	final void requestPayment() {
		try {
			// Subject and body are URL-encoded as UTF-8, while the other params are appended
			// unchanged; transType is fixed at 02 for this flow.
			String url = plugin.cordova.getActivity().getString(R.string.ServerUrl)
					+ "payment/action/PaymentActionC.jspx?op=qyPay&loc=c&out_trade_no="
					+ params.get("out_trade_no") + "&hospitalID=" + params.get("hospitalID") + "&USER_ID="
					+ params.get("user_id") + "&SUBJECT=" + URLEncoder.encode(params.get("subject"), "UTF-8")
					+ "&BODY=" + URLEncoder.encode(params.get("body"), "UTF-8") + "&AMOUNT=" + params.get("total_fee")
					+ "&payment_type="+params.get("payment_type")+"&transType=02&opVersion="
					+ AppVersionUtil.getVersionName(plugin.cordova.getActivity());

			LOG.d(TAG, url);
			String respStr = NetworkTool.httpGet(url);

			if (respStr == null || respStr.length() == 0) {
				errorMessage = "连接服务器异常！";
				LOG.e(TAG, errorMessage);
			} else {
				LOG.d(TAG, respStr);
				JSONObject resp = new JSONObject(respStr);

				if (resp.getBoolean("success")) {
					JSONObject data = resp.getJSONObject("data");
					// The server's trade number replaces the caller's value in params before it is
					// handed to the activity.
					params.put("out_trade_no", data.getString("out_trade_no"));
					params.put("modeType", data.getString("modeType"));

					Intent intent = new Intent(plugin.cordova.getActivity(), QYPayActivity.class);
					intent.putExtra("out_trade_no", params.get("out_trade_no"));
					intent.putExtra("modeType", params.get("modeType"));

					// Uses request code 0; Cordova delivers the activity's result to the plugin's
					// onActivityResult.
					plugin.cordova.startActivityForResult(plugin, intent, 0);
				} else {
					errorMessage = "连接服务器异常！";
					LOG.e(TAG, errorMessage);
				}
			}
		} catch (Exception e) {
			errorMessage = "连接服务器异常！";
			LOG.e(TAG, errorMessage, e);
		} finally {
			// Runs for every outcome: it closes the loading dialog if one exists and sends an
			// error result only when errorMessage was set; on success nothing is sent here.
			if (loadingDialog != null)
				loadingDialog.cancel();
			if (errorMessage != null)
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, errorMessage));
		}
	}

	public void showInstallDialog() {
		AlertDialog.Builder builder = new android.app.AlertDialog.Builder(plugin.cordova.getActivity());
		builder.setMessage("您需要下载或安装最新的银联手机支付插件");
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("取消", new QyDismissListener(this));
		builder.setPositiveButton("确定", new QyRetryDownloadListener(this));
		builder.create().show();
	}

	final void showDownloadDialog() {
		progress = 0;

		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			progressDialog = new ProgressDialog(plugin.cordova.getActivity());
		else
			progressDialog = new ProgressDialog(plugin.cordova.getActivity(), ProgressDialog.THEME_HOLO_LIGHT);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("银联手机支付服务");

		Drawable d = progressDialog.getContext().getResources().getDrawable(R.drawable.icon);
		d.setBounds(0, 0, 40, 44);
		progressDialog.setIcon(R.drawable.icon);

		progressDialog.setMessage("正在下载，请耐心等待...");
		progressDialog.setMax(100);
		progressDialog.setProgress(progress);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setButton(progressDialog.BUTTON_NEGATIVE, "取消", new QyCancelDownloadListener(this));
		progressDialog.show();

		// The download starts only after progressDialog exists and is shown, because the handler
		// writes to that dialog.
		startDownload();
	}

	private void startDownload() {
		new Thread(downloadTask).start();
	}

	final void installApk() {
		// This path must match the one QyApkDownloadTask writes, saveDir plus upmp.apk; nothing
		// happens if the file is absent.
		File apkfile = new File(saveDir + "upmp.apk");
		if (apkfile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
      plugin.cordova.getActivity().startActivity(i);
		}
	}

	final boolean isSdCardMounted() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	private void showLoadingDialog() {
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			loadingDialog = new ProgressDialog(plugin.cordova.getActivity());
		else
			loadingDialog = new ProgressDialog(plugin.cordova.getActivity(), ProgressDialog.THEME_HOLO_LIGHT);

		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage("正在加载...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}
}
