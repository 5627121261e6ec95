// Stands in for the NetEase NIM SDK (local in-memory engine in com.netease.nimlib.local).
package com.netease.nimlib.sdk.team.model;

public interface TeamMember {
    String getTid();

    String getAccount();

    /** 0 normal, 1 owner, 2 manager. */
    int getType();

    String getTeamNick();

    boolean isInTeam();

    boolean isMute();

    long getJoinTime();
}
