/*
 * Listens for the broadcast that closes system dialogs and reports Home key presses to a
 * ReceiverCallback. The broadcast's "reason" extra decides the press type.
 */
package com.dravonex.kymh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ReceiverCallback;
import unnamed.HomeKeyEvent;

/**
 * Home键广播监听
 */
public class HomeKeyPressReceiver extends BroadcastReceiver {

    /**
     * 关闭系统对话框广播的原因键与取值
     */
    final String reasonKey = "reason";
    final String globalActionsKey = "globalactions";
    final String recentAppsKey = "recentapps";
    final String homeKeyValue = "homekey";
    private ReceiverCallback listener;

    public HomeKeyPressReceiver(ReceiverCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(reasonKey);
            if (reason != null) {
                if (listener != null) {
                    // Only "homekey" counts as a short press. Any other non-null reason, such as
                    // "recentapps" or "globalactions", is reported as a long press.
                    if (reason.equals(homeKeyValue)) {
                        listener.onHomeKeyPressed(HomeKeyEvent.PressType.shortPress);
                    } else {
                        listener.onHomeKeyPressed(HomeKeyEvent.PressType.longPress);
                    }
                }
            }
        }
    }
}
