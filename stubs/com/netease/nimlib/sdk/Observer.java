// Stands in for the NetEase NIM SDK (local in-memory engine in com.netease.nimlib.local).
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
