/*
 * Background thread that only calls requestPaymentInfo, keeping the blocking HTTP request off the
 * caller's thread.
 */
package unnamed;

class AlipayPaymentThread extends Thread {
    final AlipayPayment owner;

    AlipayPaymentThread(AlipayPayment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.requestPaymentInfo();
    }
}
