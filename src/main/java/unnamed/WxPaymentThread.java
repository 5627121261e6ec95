/*
 * Thread whose run calls the helper's doWxPayment, keeping the payment steps off the caller's
 * thread.
 */
package unnamed;

class WxPaymentThread extends Thread {
    final WxPayHelper owner;

    WxPaymentThread(WxPayHelper wxPayHelper) {
        owner = wxPayHelper;
    }

    @Override
    public void run()
    {
        owner.doWxPayment();
    }
}
