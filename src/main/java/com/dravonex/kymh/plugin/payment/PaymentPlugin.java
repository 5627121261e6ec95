/*
 * Starts a payment from JavaScript and reports its outcome. execute turns the positional arguments
 * into a shared key/value map and hands it, with the callback, to the payment handler chosen by
 * the action name. Several handlers are kept in fields so that onActivityResult can route
 * follow-up work to them when an activity returns a pay_result extra. Other outcomes go back to
 * JavaScript through the callback stored by the latest execute call. The map and callback persist
 * across calls, so each request overwrites the previous one's values.
 */
package com.dravonex.kymh.plugin.payment;

import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AlipayPayment;
import unnamed.AllinPayment;
import unnamed.BocomPayment;
import unnamed.QyPayment;
import unnamed.UmsPayment;
import unnamed.UpmpPayment;
import unnamed.WxPayment;

/**
 * 支付插件
 */

public class PaymentPlugin extends CordovaPlugin {
	

	/**
	 * Action names are matched exactly and case-sensitively.
	 */
	private static final String ACTION_ALIPAY = "alipay";
	private static final String ACTION_UPMP = "uppay";
	private static final String ACTION_UMSPAY = "umspay";
	private static final String ACTION_BOCOM = "bocom";
	private static final String ACTION_WXPAY = "wxpay";
	private static final String ACTION_QYPAY = "qypay";
	private static final String ACTION_ALLIN = "allinpay";
	
	
	private CallbackContext callbackContext;
	/**
	 * Never cleared; each call overwrites the same keys.
	 */
	private Map<String,String> data_dict = new HashMap<String,String>();
	
	
	private BocomPayment bocomPayment;
	private WxPayment wxpayment;
	private UpmpPayment upmpPayment;
	private QyPayment qyPayment;
	private AllinPayment allinPayment;
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean ret = false;
		this.callbackContext = callbackContext;
		// Seven arguments default both extra fields to "0", and nine take them from indexes 7 and
		// 8. For example, eight arguments send an error naming length 8.
		if(args.length() == 7){
			Log.d("LOG", action);
			data_dict.put("publicServiceType", "0");
			data_dict.put("userSource", "0");
		}
		else if(args.length() == 9){
			Log.d("LOG", action);
			data_dict.put("publicServiceType", args.getString(7));
			data_dict.put("userSource", args.getString(8));
		}
		else{
			callbackContext.sendPluginResult(new PluginResult(Status.ERROR, "参数错误,长度："+args.length()+",内容："+args));
			// The error result has already been sent, so returning false only tells Cordova the
			// call failed.
			return ret;
		}
		
		// Indexes 0–6 carry the same fields for both accepted lengths.
		data_dict.put("out_trade_no", args.getString(0));
		data_dict.put("subject", args.getString(1));
		data_dict.put("body", args.getString(2));
		data_dict.put("total_fee", args.getString(3));
		data_dict.put("payment_type", args.getString(4));
		data_dict.put("hospitalID", args.getString(5));
		data_dict.put("user_id", args.getString(6));
		
		// An unknown action returns false, yet the map and callback above are already updated.
		if (ACTION_ALIPAY.equals(action)) {
			// The Alipay and UMS handlers are not kept, since onActivityResult never routes to
			// them.
			AlipayPayment alipayment_kyy = new AlipayPayment(this,data_dict,callbackContext);
			alipayment_kyy.pay();
			ret = true;
		}else if(ACTION_UPMP.equals(action)){
			upmpPayment = new UpmpPayment(this,data_dict,callbackContext);
			upmpPayment.pay();
			ret = true;
		}else if(ACTION_UMSPAY.equals(action)){
			new UmsPayment(this,data_dict,callbackContext).pay();
			ret = true;
		}else if(ACTION_BOCOM.equals(action)){
			bocomPayment = new BocomPayment(this,data_dict,callbackContext);
			bocomPayment.pay();
			ret = true;
		}else if(ACTION_WXPAY.equals(action)){
			wxpayment  = new WxPayment(this,data_dict,callbackContext);
			wxpayment.pay();
			ret = true;
		}else if(ACTION_QYPAY.equals(action)){
			qyPayment = new QyPayment(this,data_dict,callbackContext);
			qyPayment.pay();
			ret = true;
		}else if(ACTION_ALLIN.equals(action)){
			allinPayment = new AllinPayment(this,data_dict,callbackContext);
			allinPayment.pay();
			ret = true;
		}
		
		return ret;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// A null intent sends nothing back.
		if(data != null){
			String str = data.getStringExtra("pay_result");
			String msg = "";
			String returnUrl = "";
			returnUrl = data.getStringExtra("pay_result_status");
			if(str.equalsIgnoreCase("success")){
				msg = "支付成功！";
			}else if(str.equalsIgnoreCase("fail")){
				msg = "支付失败！";
			}else if(str.equalsIgnoreCase("cancel")){
				msg = "用户取消了支付";
			}else if(str.equalsIgnoreCase("isNotInstall")){
				// Created lazily if no uppay request came first, using whatever map and callback
				// are current.
				if(upmpPayment == null){
					upmpPayment = new UpmpPayment(this,data_dict,callbackContext);
				}
				upmpPayment.downloadPlugin();
				msg = "下载银联插件";
			}else if(str.equalsIgnoreCase("isNotInstallAllin")){
				if(allinPayment == null){
					allinPayment = new AllinPayment(this,data_dict,callbackContext);
				}
				allinPayment.downloadPlugin();
				msg = "下载通联移动支付插件";
			}else if(str.equals("bocom")){
				System.out.println("-----------");
				bocomPayment.handleResult();
				return;
			}else if(str.equals("wxpay")){
				System.out.println("-----------");
				// returnUrl holds the pay_result_status extra.
				wxpayment.handleResult(returnUrl);
				return;
			}else{
				// Unrecognized values are passed through as the message.
				msg = str;
			}
			// Only "success" in any case reports OK. For example, "isNotInstall" starts the plugin
			// download and then reports ERROR with the download message.
			if(str.equalsIgnoreCase("success")){
				System.out.println("success");
				callbackContext.sendPluginResult(new PluginResult(Status.OK, msg));
			}else{
				callbackContext.sendPluginResult(new PluginResult(Status.ERROR, msg));
			}
		}
	}
}
