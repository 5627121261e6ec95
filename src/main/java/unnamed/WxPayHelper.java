/*
 * Runs a WeChat app payment for a Cordova plugin and reports the outcome through its callback.
 * startPayment starts a WxPaymentThread, whose doWxPayment asks the merchant server for payment
 * parameters. It then registers the returned app id with the WeChat SDK, opens WXPayEntryActivity
 * and sends the pay request. Failures before the request become an ERROR plugin result in
 * doWxPayment's finally block. onPayResult maps a result code to OK or ERROR, and queryPayStatus
 * asks the server for the trade status of the same order number.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.galralix.jkly.R;
import com.galralix.jkly.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class WxPayHelper {
	private static final String TAG = "WxPayment";  
	/**
	 * Holds order values read by key: out_trade_no, hospitalID, user_id, subject, body, total_fee,
	 * payment_type, publicServiceType and userSource.
	 */
	private Map<String, String> params = null;
	/**
	 * Set on any failure in doWxPayment; a non-null value triggers the ERROR result in its finally
	 * block.
	 */
	private String errorMessage;
	private ProgressDialog progressDialog;
	private IWXAPI wxApi;
    Toast toast = null;
    private CallbackContext callbackContext;
    CordovaPlugin plugin;

	public WxPayHelper(CordovaPlugin plugin,Map<String, String> params,CallbackContext callbackContext) {
		this.params = params;
		this.plugin = plugin;
		this.callbackContext = callbackContext;
	}

	/**
	 * Returns at once. The request and the result callback run on a new WxPaymentThread.
	 */
	public void startPayment()
    {
        startPaymentThread();
    }

    // 启动支付线程
    private void startPaymentThread() {
        WxPaymentThread pthread = new WxPaymentThread(this);
        pthread.start();
    }

	public void onPayResult(String resultStatus) {
		// Only "0" is success; any other code, null included, yields ERROR.
		if ("0".equals(resultStatus)) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "支付成功"));
			LOG.d(TAG, "------支付成功");
		}else{
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "支付失败"));
			LOG.d(TAG, "------支付失败");
		}
	}

    // 该函数在子线程中运行
    final void doWxPayment()
    {
            // Only subject and body are URL-encoded as UTF-8, and the other values are appended as
            // given; a null subject or body throws and ends in the server error message.
            try
            {
    			// 向后台商户服务器请求支付参数
    			String urlReq = plugin.cordova.getActivity().getString(R.string.ServerUrl)
    					+ "payment/action/PaymentActionC.jspx?op=wxPayment&loc=c&out_trade_no="
    					+ params.get("out_trade_no")
    					+ "&hospitalID="
    					+ params.get("hospitalID")
    					+ "&USER_ID="
    					+ params.get("user_id")
    					+ "&SUBJECT="
    					+ URLEncoder.encode(params.get("subject"), "UTF-8")
    					+ "&BODY="
    					+ URLEncoder.encode(params.get("body"), "UTF-8")
    					+ "&AMOUNT="
    					+ params.get("total_fee")
    					+ "&payment_type="
    					+ params.get("payment_type")
    					+ "&PUBLIC_SERVICE_TYPE="
    					+ params.get("publicServiceType")
    					+ "&userSource="
    					+ params.get("userSource")
    					+ "&transType=02&opVersion="
    					+ AppVersionUtil.getVersionName(plugin.cordova.getActivity()); 
    			LOG.d(TAG, 
    					"url=" + urlReq);
    			String paymentInfo = NetworkTool.httpGet(urlReq);

    			LOG.d(TAG, 
    					"paymentInfo=" + paymentInfo);
    			// A null or empty response stops here, and the finally block then sends the error.
    			if (null == paymentInfo || paymentInfo.length() == 0) {
    				errorMessage = "获取数据异常";
    				LOG.d(TAG, 
    						errorMessage);
    				return;
    			}
    			JSONObject jsonObj = new JSONObject(paymentInfo);
    			boolean success = jsonObj.getBoolean("success");
    			if (!success) {
    				errorMessage = "数据处理异常";
    				LOG.d(TAG, 
    						errorMessage);
    				return;
    			}
    			
    			// content is itself a JSON string holding appid, partnerid, prepayid, noncestr,
    			// timestamp, package and sign.
    			JSONObject contentObj = new JSONObject(jsonObj.getString("content"));
    			
    			wxApi = WXAPIFactory.createWXAPI(plugin.cordova.getActivity(), null); //初始化微信api
    			wxApi.registerApp(contentObj.getString("appid")); //注册appid
    	    	
    	    	// Compares the installed app's supported API level with a fixed minimum; the
    	    	// string comparison equals the boolean result.
    	    	if ("true".equals(String.valueOf(wxApi.getWXAppSupportAPI() >= 570425345))) //调起微信支付
		        {
    	    		Intent intent = new Intent(plugin.cordova.getActivity(), WXPayEntryActivity.class); 
					plugin.cordova.startActivityForResult(plugin, intent, 0);
		        	sendPayRequest(contentObj);
		        }else{
		            // In this branch errorMessage stays null, so no plugin result is sent from
		            // here.
		            showToast("您需要下载或安装最新的微信");
		        }	
            }
            catch (Exception e) {
                errorMessage = "连接服务器异常！";
                LOG.e(TAG, errorMessage, e);
				// The return still runs the finally block, which sends errorMessage as an ERROR
				// result.
				return;
			}
			finally {
				// Cancels the loading dialog if one was shown.
				if (null != progressDialog) {
					progressDialog.cancel();
				}
				
				if(null != errorMessage){
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, errorMessage));	
				}
			}
    }
    
    // jsonObj由支付服务器返回
    public void sendPayRequest(JSONObject jsonObj) throws JSONException {
        PayReq req = new PayReq();
        req.appId					= jsonObj.getString("appid");
        req.partnerId				= jsonObj.getString("partnerid");
        req.prepayId				= jsonObj.getString("prepayid");
        req.nonceStr				= jsonObj.getString("noncestr");
        req.timeStamp				= jsonObj.getString("timestamp");
        req.packageValue			= jsonObj.getString("package");
        req.sign					= jsonObj.getString("sign");

        // A false return from sendReq is only logged; no plugin result follows from it here.
        boolean result = wxApi.sendReq(req);
        if (!result)
        {
        	LOG.d(TAG, "fail");
        }
    }


    // 提示框
	private void showToast(String msg) {
		// Toast work must happen on the UI thread, so it is posted to the activity.
		plugin.cordova.getActivity().runOnUiThread(new ShowToastTask(this, msg));
	}

    private void showLoadingDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	        progressDialog = new ProgressDialog(plugin.cordova.getActivity());
        } else {
            progressDialog = new ProgressDialog(plugin.cordova.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在加载...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Looks up the order by out_trade_no and sends OK when data.TRADE_STATUS is "1", ERROR
     * otherwise. Any failure, including an empty or unsuccessful response, shows a toast and sends
     * ERROR.
     */
    public void queryPayStatus() {
    	try {
    		// 向后台商户服务器请求支付参数
    		String urlReq = plugin.cordova.getActivity().getString(R.string.ServerUrl)
    				+ "payment/action/PaymentActionC.jspx?op=singleTradeQuery&loc=c&out_trade_no="
    				+ params.get("out_trade_no");
    		LOG.d(TAG, 
    				"url2=" + urlReq);
    		String paymentInfo = NetworkTool.httpGet(urlReq);

    		LOG.d(TAG, 
    				"paymentInfo2=" + paymentInfo);
    		if (null == paymentInfo || paymentInfo.length() == 0) {
    			throw new Exception("链接系统异常");
    		}
    		JSONObject jsonObj = new JSONObject(paymentInfo);
    		boolean success = jsonObj.getBoolean("success");
    		if (!success) {
    			throw new Exception("链接系统异常");
    		}
    		
    		// Here the payload sits under data, not under content as in doWxPayment.
    		JSONObject contentObj = new JSONObject(jsonObj.getString("data"));
    		String tradeStatus = contentObj.getString("TRADE_STATUS");
    		if ("1".equals(tradeStatus)) {
    			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "支付成功"));
    			LOG.d(TAG, "------支付成功");
    		} else {
    			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "支付失败"));
    			LOG.d(TAG, "------支付失败");
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		showToast("支付异常，请确认是否正确支付！");
    		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "支付异常，请确认是否正确支付！"));
    		LOG.e(TAG, "支付异常", e);
    	}
    }
}
