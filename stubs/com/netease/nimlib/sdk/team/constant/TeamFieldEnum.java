// Stands in for the NetEase NIM SDK (local in-memory engine in com.netease.nimlib.local).
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    Name
}
