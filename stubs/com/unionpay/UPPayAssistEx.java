// Stand-in for the UnionPay plug-in's UPPayAssistEx (billing): it only hands the order to an installed UnionPay app.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

public class UPPayAssistEx {
    private static final String UPPAY_PACKAGE = "com.unionpay.uppay";

    /** -1 when the UnionPay app is absent; else starts its PayActivity for a result and answers 0. */
    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        try {
            activity.getPackageManager().getPackageInfo(UPPAY_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        Intent intent = new Intent().setClassName(UPPAY_PACKAGE, UPPAY_PACKAGE + ".PayActivity")
                .putExtra("paydata", tn).putExtra("mode", mode);
        activity.startActivityForResult(intent, 10);
        return 0;
    }
}
