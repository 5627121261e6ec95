// Stands in for the NetEase NIM SDK (local in-memory engine in com.netease.nimlib.local).
package com.netease.nimlib.sdk.msg.constant;

public enum SystemMessageType {
    undefined(-1), RejectTeamApply(1), TeamInvite(2), AddFriend(5);

    private final int value;

    SystemMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
