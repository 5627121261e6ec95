/*
 * Launches a payment via UPPayAssistEx.startPay with the modeType extra as the mode, then relays
 * the outcome to its caller as a "pay_result" extra with result code 0 and finishes.
 */
package com.galralix.jkly.payment.upmp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

/**
 * Same flow as QYPayActivity: the payment number comes in the "out_trade_no" extra.
 */
public class UpmpActivity extends Activity {
    private static final int PAY_NOT_INSTALLED_CODE = 2;
    private static final int PAY_FAILED_CODE = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String tn = intent.getStringExtra("out_trade_no");
        String modeType = intent.getStringExtra("modeType");

        int ret = UPPayAssistEx.startPay(this, null, null, tn, modeType);
        // Return codes 2 and -1 end the activity at once with "isNotInstall"; other codes leave it
        // open for onActivityResult.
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
        // Only a non-null data intent produces a reply, and its pay_result string is passed on
        // unchanged.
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
