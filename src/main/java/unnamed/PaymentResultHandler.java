/*
 * Turns the pay result posted by AlipayTaskRunnable into a Cordova result. A status of "9000"
 * sends OK with a success message, and any other status sends ERROR with no message. Messages with
 * other codes are ignored, and this runs on the Looper of the thread that built the owning
 * AlipayPayment.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import org.apache.cordova.PluginResult;

class PaymentResultHandler extends Handler {
    final AlipayPayment owner;

    PaymentResultHandler(AlipayPayment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // pay result posted by AlipayTaskRunnable
            case 1:
                PayResult payResult = new PayResult((String) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    this.owner.callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, "交易处理成功！"));
                } else {
                    this.owner.callback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
                }
        }
    }
}
