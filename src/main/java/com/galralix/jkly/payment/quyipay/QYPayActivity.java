/*
 * Runs one payment through UPPayAssistEx.startPay with the trade number and mode from the
 * launching intent, and answers its caller with a "pay_result" extra under result code 0 before
 * finishing. A startPay return of 2 or -1 is answered at once with "isNotInstall"; otherwise the
 * reply waits for onActivityResult, which copies the returned pay_result through.
 */
package com.galralix.jkly.payment.quyipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

import org.apache.cordova.LOG;

public class QYPayActivity extends Activity {
    private static final int PAY_NOT_INSTALLED_CODE = 2;
    private static final int PAY_FAILED_CODE = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String tn = intent.getStringExtra("out_trade_no");
        String modeType = intent.getStringExtra("modeType");
        LOG.i("log", tn);
        int ret = UPPayAssistEx.startPay(this, null, null, tn, modeType);
        if (ret == PAY_NOT_INSTALLED_CODE || ret == PAY_FAILED_CODE) {
            Intent result = new Intent();
            String str = "isNotInstall";
            result.putExtra("pay_result", str);
            setResult(0, result);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // A null data intent leaves the activity open with no result set.
        if (data != null) {
            Bundle bundle = data.getExtras();
            final String str = bundle.getString("pay_result");
            Intent result = new Intent();
            result.putExtra("pay_result", str);
            setResult(0, result);
            finish();
        }
    }
}
