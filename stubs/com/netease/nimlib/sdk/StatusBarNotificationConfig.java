// Stands in for the NetEase NIM SDK (local in-memory engine in com.netease.nimlib.local).
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
    public int ledARGB = -1;
    public int ledOnMs = -1;
    public int ledOffMs = -1;
    public String notificationSound;
}
