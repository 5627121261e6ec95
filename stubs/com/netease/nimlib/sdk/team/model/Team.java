// Stands in for the NetEase NIM SDK (local in-memory engine in com.netease.nimlib.local).
package com.netease.nimlib.sdk.team.model;

public interface Team {
    String getId();

    String getName();

    String getIcon();

    /** 0 normal, 1 advanced. */
    int getType();

    String getAnnouncement();

    String getIntroduce();

    String getCreator();

    int getMemberCount();

    long getCreateTime();
}
