/*
 * Adapts the RequestCallback used by batched fetches to a ResultCallback listener: each outcome
 * copies the result, code or exception onto the listener and completes it, and with a null
 * listener every outcome is dropped.
 */
package com.netease.nimlib.friendinfo;

import com.netease.nimlib.event.ResultCallback;
import com.netease.nimlib.sdk.RequestCallback;

import java.util.ArrayList;

final class InfoCallback implements RequestCallback {
    final ResultCallback listener;

    InfoCallback(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onSuccess(Object result) {
        ArrayList<UserInfo> userInfos = (ArrayList) result;
        if (listener != null) {
            listener.setResult(userInfos).complete();
        }
    }

    @Override
    public final void onFailed(int code) {
        if (listener != null) {
            listener.setResultCode(code).complete();
        }
    }

    @Override
    public final void onException(Throwable exception) {
        if (listener != null) {
            listener.setException(exception).complete();
        }
    }
}
