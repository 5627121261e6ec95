// Stands in for the NetEase NIM SDK (local in-memory engine in com.netease.nimlib.local).
package com.netease.nimlib.sdk.auth;

/** Another device logged in with the same account. */
public interface OnlineClient {
    String getOs();

    int getClientType();

    long getLoginTime();

    String getClientIp();
}
