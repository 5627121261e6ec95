package unnamed;

/**
 * Runs doWxPayment off the UI thread.
 */
class PaymentThread extends Thread {
    final WxPayHelper owner;

    PaymentThread(WxPayHelper wxPayHelper) {
        owner = wxPayHelper;
    }

    @Override
    public void run()
    {
        owner.doWxPayment();
    }
}
