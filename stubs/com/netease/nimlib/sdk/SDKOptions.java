// Stands in for the NetEase NIM SDK (local in-memory engine in com.netease.nimlib.local).
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.mixpush.MixPushConfig;

public class SDKOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public String sdkStorageRootPath;
    public boolean preloadAttach = true;
    public int thumbnailSize;
    public MixPushConfig mixPushConfig;
}
