/*
 * Runs one payment at a time. startPayment starts AlipayPaymentThread, whose requestPaymentInfo
 * fetches the pay string over HTTP. startAlipay then passes that string to AlipayTaskRunnable on a
 * second thread, which posts the SDK result to resultHandler. PaymentResultHandler reports that
 * result to the Cordova callback, and the static paying flag guards the whole chain.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.galralix.jkly.R;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public class AlipayPayment {
    public static String LOG_TAG = "AliPayment";
    /**
     * Static, so a payment running in any instance blocks new ones until an error occurs or the
     * pay call ends.
     */
    public static Boolean paying = false;
    private static final int MSG_PAY_RESULT = 1;
    @SuppressLint({"HandlerLeak"})
    Handler resultHandler = new PaymentResultHandler(this);
    private Map<String, String> params;
    CordovaPlugin plugin;
    CallbackContext callback;

    public AlipayPayment(CordovaPlugin plugin, Map<String,String> params, CallbackContext callback){
        this.plugin =plugin;
        this.params = params;
        this.callback = callback;
    }

    public void startPayment(){
        // While paying is true the call does nothing, and this callback never hears back.
        if(!paying){
            paying = true ;
            startPaymentThread();
        }
    }
    private void startPaymentThread(){
        new AlipayPaymentThread(this).start();
    }

    /**
     * Runs on AlipayPaymentThread because the HTTP request blocks. Every failure path sends ERROR and
     * clears paying. On success, paying stays set until AlipayTaskRunnable finishes.
     */
    final void requestPaymentInfo(){
        try {
            String url = this.plugin.cordova.getActivity().getString(R.string.ServerUrl) + "payment/action/PaymentActionC.jspx?op=alipayPayment&loc=c&hospitalID="+ this.params.get("hospitalID")+
                    "&out_trade_no=" + this.params.get("out_trade_no")+"&payment_type="+this.params.get("payment_type")+"&transType=09&opVersion="+AppVersionUtil.getVersionName(this.plugin.cordova.getActivity());
            LOG.d(this.LOG_TAG,"支付宝链接：" + url);
            String result =NetworkTool.httpGet(url);
            if ((result == null) || (result.length() == 0)) {
                this.callback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "连接服务器异常！"));
                this.paying = false;
                return;
            }
            // The data field holds a JSON string of its own, which is parsed again to read
            // ANDROID_PAY_INFO.
            JSONObject resultJson = new JSONObject(result);

            if (!resultJson.getBoolean("success")) {
                this.callback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "连接服务器异常！"));
                this.paying = false;
                return;
            }
            String payInfoStr = resultJson.getString("data");
            JSONObject payInfoJson = new JSONObject(payInfoStr);
            startAlipay(payInfoJson.getString("ANDROID_PAY_INFO"));
            return;
        } catch (Exception ex) {
            this.callback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "连接服务器异常！"));
            LOG.e(this.LOG_TAG, "连接服务器异常！", ex);
            this.paying = false;
            return;
        }
    }

    private void startAlipay(String payinfo){
        Runnable payRunnable = new AlipayTaskRunnable(this,payinfo);
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
