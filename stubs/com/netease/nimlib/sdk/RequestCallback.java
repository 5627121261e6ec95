// Stands in for the NetEase NIM SDK (local in-memory engine in com.netease.nimlib.local).
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
