/*
 * Reads incoming SMS messages, looks for a verification code that follows the text "验证码是", and
 * passes the digits to a ReceiverCallback. Each PDU in the broadcast is decoded and searched on
 * its own.
 */
package com.dravonex.kymh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.dravonex.kymh.R;
import com.dravonex.kymh.application.KymhApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ReceiverCallback;

/**
 * 短信广播监听
 */
public class MessageReceiver extends BroadcastReceiver {
    private final String smsReceivedAction = "android.provider.Telephony.SMS_RECEIVED";
    private ReceiverCallback listener;
    /**
     * Read from KymhApp.instance when the receiver is constructed, so the application instance
     * must already exist by then.
     */
    private final String quickRegTemplate = KymhApp.instance.getString(R.string.quick_reg_msg_template);
    private final String chineseComma = "，";
    private final String asciiComma = ",";

    public MessageReceiver(ReceiverCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(smsReceivedAction)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object[] pdus = (Object[]) bundle.get("pdus");
                // A long message split into several PDUs is matched part by part, so a code
                // divided across two parts is not found.
                for (int i = 0; i < pdus.length; i++) {
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String smsBody = smsMessage.getDisplayMessageBody();
                    // Matches the four-character prefix followed by 4 to 6 digits, and only the
                    // first match in each part is used.
                    Pattern p = Pattern.compile("验证码是\\d{4,6}");
                    Matcher m = p.matcher(smsBody);
                    if (m.find()) {
                        // Drops the four prefix characters; for example, "验证码是123456" gives
                        // "123456".
                        String code = m.group().substring(4);
                        dispatchCode(code);
                        System.out.println("验证码：" + m.group());
                    }
                }
            }
        }
    }

    private void dispatchCode(String code){
        try {
            // A code that fails to parse is dropped silently, because the exception is swallowed.
            Float.valueOf(code);
            if (listener != null) {
                listener.onMsgReceive(code);
            }
        } catch (Exception e) {
        }
    }
}
