// Stand-in for the Alipay SDK's PayTask (billing): it pays nothing and answers "cancelled" unless a test set the answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";
    private static String nextResult = CANCELLED;
    private static String lastOrder;

    public PayTask(Activity activity) {
    }

    /** A test's own call: the answer of the next pay(); later ones are cancelled again. */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    /** The order string of the last pay(), or null. */
    public static synchronized String lastOrder() {
        return lastOrder;
    }

    /**
     * Unlike Alipay's, returns at once with no payment screen.
     */
    public String pay(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            lastOrder = orderInfo;
            String result = nextResult;
            nextResult = CANCELLED;
            return result;
        }
    }
}
