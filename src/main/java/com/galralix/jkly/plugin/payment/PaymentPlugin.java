/*
 * Takes a payment request from JavaScript, stores its fields in a map and starts one of four
 * payment flows chosen by the action name. execute accepts 7 or 9 string arguments, fills
 * data_dict and records the action and callback in fields. Payment starts at once when the runtime
 * permissions are held; otherwise it waits until onRequestPermissionResult reports a grant. The
 * outcome arrives in onActivityResult as a "pay_result" extra and becomes an OK or ERROR result on
 * the stored callback, except "wxpay", which goes to the WxPayHelper. Since action,
 * callbackContext and data_dict are shared fields, a new execute call replaces the state of any
 * pending one.
 */
package com.galralix.jkly.plugin.payment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AlipayPayment;
import unnamed.QyPayment;
import unnamed.UpmpPayment;
import unnamed.WxPayHelper;

public class PaymentPlugin extends CordovaPlugin {
    private final static String ACTION_ALIPAY = "alipay";
    private final static String ACTION_QYPAY = "qypay";
    private final static String ACTION_UPMP = "uppay";
    private final static String ACTION_WXPAY = "wxpay";

    private QyPayment qyPayment;
    private UpmpPayment upmpPayment;
    private WxPayHelper wxpayment;

    private String action;

    private CallbackContext callbackContext;

    /**
     * Reused across calls, but both accepted argument counts write all nine keys, so no value from
     * an earlier request survives.
     */
    private Map<String, String> data_dict=new HashMap<String, String>();

    public static String TAG = "PaymentPlugin";


    // M版本支持
    private static final int REQ_PAYMENT_PERMISSION = 170;
    private static final String[] permissions = {"android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        boolean success = false;
        this.action = action;
        // With 7 arguments the two trailing fields default to "0"; with 9 they come from indices 7
        // and 8.
        if(args.length() ==7){
            LOG.d("LOG",action);
            data_dict.put("publicServiceType","0");
            data_dict.put("userSource","0");
        }
        else if (args.length() ==9){
            LOG.d("LOG",action);
            data_dict.put("publicServiceType",args.getString(7));
            data_dict.put("userSource",args.getString(8));
        }
        else {
            // Any other count is reported as an error that lists the count and the raw arguments.
            String msg="参数错误,长度："+args.length()+",内容："+args;
            PluginResult r = new PluginResult(PluginResult.Status.ERROR,msg);
            callbackContext.sendPluginResult(r);
            return success;
        }

        // Fixed argument order: out_trade_no, subject, body, total_fee, payment_type, hospitalID
        // and user_id at indices 0 to 6.
        data_dict.put("out_trade_no",args.getString(0));
        data_dict.put("subject",args.getString(1));
        data_dict.put("body",args.getString(2));
        data_dict.put("total_fee",args.getString(3));
        data_dict.put("payment_type",args.getString(4));
        data_dict.put("hospitalID",args.getString(5));
        data_dict.put("user_id",args.getString(6));
        if (ACTION_ALIPAY.equals(action)
                || ACTION_UPMP.equals(action)
                || ACTION_WXPAY.equals(action)
                || ACTION_QYPAY.equals(action)) {
            // execute still returns true while permissions are being requested; a denial is
            // reported later through the stored callback.
            if (checkPermission(REQ_PAYMENT_PERMISSION)) {
                payment();
            }
            success = true;
        }
        return success;
    }

    /**
     * 开始支付
     */
    private void payment() {
        // upmpPayment and wxpayment are kept in fields because onActivityResult calls back into
        // them; the AlipayPayment instance is not kept.
        if (ACTION_ALIPAY.equals(action)) {
            new AlipayPayment(this, data_dict, callbackContext).startPayment();
        } else if (ACTION_UPMP.equals(action)) {
            upmpPayment = new UpmpPayment(this, data_dict, callbackContext);
            upmpPayment.startPayment();
        } else if (ACTION_WXPAY.equals(action)) {
            wxpayment = new WxPayHelper(this, data_dict, callbackContext);
            wxpayment.startPayment();
        } else if (ACTION_QYPAY.equals(action)) {
            qyPayment = new QyPayment(this, data_dict, callbackContext);
            qyPayment.startPayment();
        }
    }

    /**
     * 检查权限
     */
    private boolean checkPermission(int plugin_permission) {
        boolean success = false;
        // Below Android M permissions are granted at install time, so the check passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> listPermission = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                if (!PermissionHelper.hasPermission(this, permissions[i])) {
                    listPermission.add(permissions[i]);
                }
            }
            int size = listPermission.size();
            if (size > 0) {
                String[] strPermsssion = new String[size];
                for (int i = 0; i < size; i++) {
                    strPermsssion[i] = listPermission.get(i);
                }
                // The request is asynchronous: returning false makes execute wait, and payment
                // resumes in onRequestPermissionResult.
                PermissionHelper.requestPermissions(this, plugin_permission, strPermsssion);
                return success;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // A single denied permission fails the request; an empty result array skips the loop and
        // lets payment proceed.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                this.callbackContext.error("permission denied");
                return;
            }
        }
        if (REQ_PAYMENT_PERMISSION == requestCode) {
            payment();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String str;
        // A null intent sends nothing back to JavaScript.
        if(intent!=null){
            str = intent.getStringExtra("pay_result");
            String result_status = intent.getStringExtra("pay_result_status");
            String msg="";
            // Matching ignores case except for "wxpay"; for example "CANCEL" maps to the cancel
            // message and is sent as ERROR.
            if(str.equalsIgnoreCase("success")) {
                msg="支付成功！";
            } else if(str.equalsIgnoreCase("fail")) {
                msg="支付失败！";
            } else if(str.equalsIgnoreCase("cancel")) {
                msg="用户取消了支付";
            }else if (str.equalsIgnoreCase("isNotInstall")){
                // Created on demand when no "uppay" payment ran in this plugin instance.
                if (upmpPayment==null)
                    upmpPayment=new UpmpPayment(this,data_dict,callbackContext);
                upmpPayment.showInstallDialog();
                msg="下载银联插件";
            } else if(str.equals("wxpay")){
                LOG.d(TAG, "-----------");

                // 返回码
                wxpayment.onPayResult(result_status);
                return;
            } else {
                // Any other value is passed through as the error message.
                msg=str;
            }
            // Only "success" yields OK; fail, cancel, the install prompt and unknown values all
            // yield ERROR.
            if(str.equalsIgnoreCase("success")) {
                LOG.d(TAG, "success");
                PluginResult mPlugin= new PluginResult(PluginResult.Status.OK,msg);
                callbackContext.sendPluginResult(mPlugin);
            }
            else{
                PluginResult mPlugin= new PluginResult(PluginResult.Status.ERROR,msg);
                callbackContext.sendPluginResult(mPlugin);
            }

        }
    }
}
