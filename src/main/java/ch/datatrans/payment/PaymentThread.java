package ch.datatrans.payment;

/**
 * Asks for a payment's status away from the calling thread; after join() the status, or the
 * failure, is there to read.
 */
class PaymentThread extends Thread {
    private final PaymentClient client;
    private final Payment payment;
    private PaymentStatus status;
    private Exception failure;

    PaymentThread(PaymentClient client, Payment payment, String refno) {
        super("payment " + refno);
        this.client = client;
        this.payment = payment;
    }

    @Override
    public void run() {
        try {
            status = client.queryPayment(payment, new PaymentOptions());
        } catch (Exception e) {
            failure = e;
        }
    }

    PaymentStatus getStatus() {
        return status;
    }

    Exception getFailure() {
        return failure;
    }
}
