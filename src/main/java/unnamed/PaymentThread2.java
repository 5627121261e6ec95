package unnamed;

/**
 * Runs requestPaymentInfo off the calling thread, because it blocks on network I/O.
 */
class PaymentThread2 extends Thread {
    final AlipayPayment owner;

    PaymentThread2(AlipayPayment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.requestPaymentInfo();
    }
}
