// Stands in for the NetEase NIM SDK: a finished request whose outcome reaches its callback on the main looper.
package com.netease.nimlib.local;

import android.os.Handler;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.RequestCallback;

final class Call<T> implements InvocationFuture<T> {
    private final Handler main;
    private final int code;
    private final T value;
    private final Throwable error;
    /** Runs right after the callback, e.g. what the server pushes once a login is answered. */
    Runnable after;

    Call(Handler main, int code, T value, Throwable error) {
        this.main = main;
        this.code = code;
        this.value = value;
        this.error = error;
    }

    @Override
    public void setCallback(RequestCallback<T> callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (error != null) {
                        callback.onException(error);
                    } else if (code == 200) {
                        callback.onSuccess(value);
                    } else {
                        callback.onFailed(code);
                    }
                }
                if (after != null) {
                    after.run();
                }
            }
        });
    }
}
