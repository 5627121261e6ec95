/*
 * Calls the payment SDK on its own thread, because pay blocks until it returns a result string,
 * then posts that string to the owner's resultHandler as message 1.
 */
package unnamed;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

class AlipayTaskRunnable implements Runnable {
    final AlipayPayment owner;
    final String payInfo;

    AlipayTaskRunnable(AlipayPayment owner, String payInfo) {
        this.owner = owner;
        this.payInfo = payInfo;
    }

    @Override
    public void run() {
        PayTask alipay = new PayTask(this.owner.plugin.cordova.getActivity());
        String result = alipay.pay(this.payInfo, true);

        Message msg = new Message();
        // pay result message, handled by PaymentResultHandler
        msg.what = 1;
        msg.obj = result;
        this.owner.resultHandler.sendMessage(msg);
        // Cleared after posting whatever the outcome, which allows the next startPayment.
        AlipayPayment.paying = false;
    }
}
