// Stands in for the NetEase NIM SDK: a team and its members on the local server.
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.LinkedHashMap;
import java.util.Map;

final class TeamImpl implements Team {
    static final int NORMAL = 0, OWNER = 1;

    final String id;
    String name;
    final String creator;
    final long createTime;
    final Map<String, Member> members = new LinkedHashMap<>();

    TeamImpl(String id, String name, String creator, long createTime) {
        this.id = id;
        this.name = name;
        this.creator = creator;
        this.createTime = createTime;
    }

    /** A member still in the team, or null. */
    Member member(String account) {
        Member m = account == null ? null : members.get(account);
        return m != null && m.inTeam ? m : null;
    }

    @Override public String getId() { return id; }
    @Override public String getName() { return name; }
    /**
     * Always null here, as are the announcement and introduction below, where the SDK's Team
     * returns the icon, announcement and introduction set on the team.
     */
    @Override public String getIcon() { return null; }
    /** Teams of the local server are advanced teams (1). */
    @Override public int getType() { return 1; }
    @Override public String getAnnouncement() { return null; }
    @Override public String getIntroduce() { return null; }
    @Override public String getCreator() { return creator; }
    @Override public long getCreateTime() { return createTime; }

    @Override
    public int getMemberCount() {
        int n = 0;
        for (Member m : members.values()) {
            n += m.inTeam ? 1 : 0;
        }
        return n;
    }

    static final class Member implements TeamMember {
        final String tid;
        final String account;
        final int type;
        final long joinTime;
        String nick;
        boolean inTeam = true;
        boolean mute;

        Member(String tid, String account, int type, long joinTime) {
            this.tid = tid;
            this.account = account;
            this.type = type;
            this.joinTime = joinTime;
        }

        @Override public String getTid() { return tid; }
        @Override public String getAccount() { return account; }
        @Override public int getType() { return type; }
        @Override public String getTeamNick() { return nick; }
        @Override public boolean isInTeam() { return inTeam; }
        @Override public boolean isMute() { return mute; }
        @Override public long getJoinTime() { return joinTime; }
    }
}
