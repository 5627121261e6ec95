/*
 * Pulls verification codes out of incoming SMS and hands them to a HomeKeyListener. Each PDU in an
 * SMS_RECEIVED broadcast is decoded, and its body is searched for the prefix 验证码是 followed by four
 * to six digits. Only the digits go to the listener's onMsgReceive.
 */
package com.elvadex.plugin.message.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.LOG;

import unnamed.HomeKeyListener;

public class MessageReceiver extends BroadcastReceiver {
    private static String logTag = "MessageReceiver";
    private HomeKeyListener listener;
    private final String smsReceivedAction = "android.provider.Telephony.SMS_RECEIVED";

    public MessageReceiver(HomeKeyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus;
        SmsMessage msg;
        String content;
        Pattern p;
        Matcher m;
        byte[] pdu;
        Bundle bundle;
        if (intent.getAction().equals(this.smsReceivedAction)) {
            bundle = intent.getExtras();
            if (bundle != null) {
                pdus = (Object[]) bundle.get("pdus");
                // Each PDU is decoded and matched on its own, so a prefix and its digits split
                // across two parts of a long SMS are not matched.
                for (int i = 0; i < pdus.length; i++) {
                    pdu = (byte[]) pdus[i];
                    msg = SmsMessage.createFromPdu(pdu);
                    content = msg.getDisplayMessageBody();
                    p = Pattern.compile("验证码是\\d{4,6}");
                    m = p.matcher(content);
                    if (m.find()) {
                        // group() covers the prefix plus the digits, and substring(4) drops the
                        // four prefix characters. For example, 验证码是123456 gives 123456. With seven
                        // or more digits, only the first six are kept.
                        sendVerificationCode(m.group().substring(4));
                        LOG.d(logTag, "验证码已接收");
                    }
                }
            }
        }
    }

    private void sendVerificationCode(String verificationCode) {
        try {
            // The parsed value is discarded; the call only checks that the code reads as a number.
            // Any exception, including one thrown by the listener, is logged instead of reaching
            // onReceive.
            Float.valueOf(Float.parseFloat(verificationCode));
            if (this.listener != null)
                this.listener.onMsgReceive(verificationCode);
        } catch (Exception e) {
            LOG.e(logTag, "send VerCode failed", e);
        }
    }
}
