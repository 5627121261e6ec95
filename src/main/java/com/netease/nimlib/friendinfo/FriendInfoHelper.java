/*
 * Keeps local friend relations and user profiles in step with the server. Blacklist and mute
 * changes update the RelationCache entry for one account, save it and announce the change. Profile
 * fetches go out as UserInfoFetchRequest tasks, split into runs of 500 accounts once a list grows
 * past that, and each UserInfoBatchTask sends the next run when its own run succeeds. Profiles
 * reach the uinfo table through saveUserInfos, which also dispatches the update event, whether
 * they come from a single edit or from a packet changing the logged-in user's own fields.
 */
package com.netease.nimlib.friendinfo;

import android.text.TextUtils;

import com.netease.nimlib.NimSdk;
import com.netease.nimlib.cache.ContactNotifier;
import com.netease.nimlib.cache.SessionManager;
import com.netease.nimlib.core.ConfigStore;
import com.netease.nimlib.core.TaskExecutor;
import com.netease.nimlib.core.request.user.UserInfoFetchRequest;
import com.netease.nimlib.database.DatabaseManager;
import com.netease.nimlib.database.util.SqlEscaper;
import com.netease.nimlib.event.EventDispatcher;
import com.netease.nimlib.event.EventPoster;
import com.netease.nimlib.event.ResultCallback;
import com.netease.nimlib.push.packet.model.UserInfoPacket;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.model.BlackListChangedNotify;
import com.netease.nimlib.sdk.friend.model.MuteListChangedNotify;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;

import java.util.ArrayList;
import java.util.List;

public final class FriendInfoHelper {
    /**
     * True only when a cached relation exists and carries the black flag, so an account with no
     * cached relation counts as not blacklisted.
     */
    public static boolean isBlacklisted(String account) {
        FriendRelation relation = RelationCache.getRelation(account);
        return relation != null && relation.isBlack();
    }

    /**
     * Has the opposite default to isBlacklisted: no cached relation means not muted, so this
     * returns true.
     */
    public static boolean isNotMuted(String account) {
        FriendRelation relation = RelationCache.getRelation(account);
        return relation == null || !relation.isMuted();
    }

    public static void setBlacklist(String account, boolean isSet) {
        FriendRelation relation;
        int blackFlag = isSet ? 1 : 0;
        FriendRelation cacheRelation = RelationCache.getRelation(account);
        // With no cached relation a fresh one is built with mute flag 0 and both longs 0, so only
        // the black flag is set; otherwise the cached object is changed in place and keeps its
        // mute flag.
        if (cacheRelation == null) {
            relation = new FriendRelation(account, 0, blackFlag, 0L, 0L);
        } else {
            relation = cacheRelation;
            relation.setBlackFlag(blackFlag);
        }
        List<FriendRelation> data = new ArrayList<>(1);
        data.add(relation);
        RelationCache.saveRelations(data);
        // Adding puts the account in the first argument of the notify and removing puts it in the
        // second, with null in the other slot.
        EventPoster.postBlackListChanged(isSet ? new BlackListChangedNotify(account, null) : new BlackListChangedNotify(null, account));
    }

    public static void setMuted(String account, boolean isSet) {
        FriendRelation relation;
        int muteFlag = isSet ? 1 : 0;
        FriendRelation cacheRelation = RelationCache.getRelation(account);
        // Works like setBlacklist, but the flag goes in the second constructor argument, so a new
        // relation starts with black flag 0, and the change goes out through EventDispatcher under
        // the mute-list observer name rather than through EventPoster.
        if (cacheRelation == null) {
            relation = new FriendRelation(account, muteFlag, 0, 0L, 0L);
        } else {
            relation = cacheRelation;
            relation.setMuteFlag(muteFlag);
        }
        List<FriendRelation> data = new ArrayList<>(1);
        data.add(relation);
        RelationCache.saveRelations(data);
        EventDispatcher.dispatch(FriendServiceObserve.class.getSimpleName() + "/observeMuteListChangedNotify", new MuteListChangedNotify(account, isSet));
    }

    public static void fetchUserInfosWithCallback(List<String> accounts, RequestCallback<ArrayList<UserInfo>> callback) {
        // Always batched, even for short lists, so the callback receives every fetched profile
        // gathered into one list sized to the request.
        fetchUserInfosInBatches(accounts, new ArrayList<UserInfo>(accounts.size()), callback);
    }

    public static void fetchUserInfos(List<String> accounts) {
        fetchUserInfosWithListener(accounts, null);
    }

    public static void fetchUserInfosWithListener(List<String> accounts, ResultCallback listener) {
        // Null or empty input sends nothing and never completes the listener. Up to 500 accounts
        // go in one request with the listener attached; larger lists are batched, and InfoCallback
        // passes the gathered result on to the listener.
        if (accounts != null && !accounts.isEmpty()) {
            if (accounts.size() <= 500) {
                UserInfoFetchRequest request = new UserInfoFetchRequest(accounts);
                request.setCallback(listener);
                TaskExecutor.getInstance().send(request);
            } else {
                fetchUserInfosInBatches(accounts, new ArrayList<UserInfo>(accounts.size()), new InfoCallback(listener));
            }
        }
    }

    public static void updateUserInfo(UserInfo info) {
        List<UserInfo> data = new ArrayList<>(1);
        data.add(info);
        saveUserInfos(data);
    }

    public static void applyPacket(UserInfoPacket packet) {
        // Only the logged-in user's cached profile is patched; if it is not cached the packet is
        // ignored and nothing is saved.
        UserInfo userInfo = UserInfoCache.getUserInfo(NimSdk.getAccount());
        if (userInfo != null) {
            for (int i = 0; i < packet.properties.size(); i++) {
                int key = packet.getKey(i);
                switch (key) {
                    case 3:
                        userInfo.setName(packet.getValue(i));
                        ContactNotifier.Holder.INSTANCE.onNameChanged(userInfo.getAccount(), userInfo.getName());
                        break;
                    case 4:
                        userInfo.setAvatar(packet.getValue(i));
                        break;
                    case 5:
                        userInfo.setSignature(packet.getValue(i));
                        break;
                    case 6:
                        // Gender here and the update time under key 13 are parsed from text, so a
                        // non-numeric value throws and leaves the profile unsaved.
                        userInfo.setGender(Integer.valueOf(packet.getValue(i)));
                        break;
                    case 7:
                        userInfo.setEmail(packet.getValue(i));
                        break;
                    case 8:
                        userInfo.setBirthday(packet.getValue(i));
                        break;
                    case 9:
                        userInfo.setMobile(packet.getValue(i));
                        break;
                    case 10:
                        userInfo.setExtension(packet.getValue(i));
                        break;
                    case 13:
                        userInfo.setUpdateTime(Long.valueOf(packet.getValue(i)).longValue());
                        SessionManager.Holder.INSTANCE.updateTime(userInfo.getUpdateTime());
                        break;
                }
            }
            // Saved once after all keys are applied, which also dispatches the user-info update
            // event with this single profile.
            updateUserInfo(userInfo);
        }
    }

    public static void applySwitchPacket(UserInfoPacket packet) {
        // Defaults to true, so a packet without key 1 still posts true without saving anything; if
        // several key-1 entries come in, the last one decides the posted value.
        boolean isAudit = true;
        for (int i = 0; i < packet.properties.size(); i++) {
            if (packet.getKey(i) == 1) {
                isAudit = Integer.parseInt(packet.getValue(i)) == 1;
                ConfigStore.saveSwitch(isAudit);
            }
        }
        EventPoster.postSwitchChanged(isAudit);
    }

    public static void saveUserInfos(List<UserInfo> infos) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < infos.size(); i++) {
            UserInfo info = infos.get(i);
            if (builder.length() == 0) {
                builder.append(" select '");
            } else {
                builder.append(" union select '");
            }
            // Each profile becomes one row of quoted, escaped values in the INSERT column order,
            // and rows are joined with union select; gender and update time are appended
            // unescaped. For two profiles the tail reads " select 'a',... union select 'b',...".
            builder.append(SqlEscaper.escape(info.getAccount())).append("','").append(SqlEscaper.escape(info.getName())).append("','").append(SqlEscaper.escape(info.getAvatar())).append("','").append(SqlEscaper.escape(info.getSignature())).append("','").append(info.getGenderValue()).append("','").append(SqlEscaper.escape(info.getEmail())).append("','").append(SqlEscaper.escape(info.getBirthday())).append("','").append(SqlEscaper.escape(info.getMobile())).append("','").append(SqlEscaper.escape(info.getExtension())).append("','").append(info.getUpdateTime()).append("'");
            // Write out the statement once it grows too long and start a new one
            if (builder.length() > 10000) {
                // The length check runs after a row is appended, so one statement can exceed 10000
                // characters by up to a row; the builder then restarts, so the next row opens with
                // a plain select.
                DatabaseManager.getInstance().getDatabase().execute(new StringBuilder("INSERT OR REPLACE INTO uinfo (account,name,icon,sign,gender,email,birth,mobile,ex,updatetime)").append(builder).toString());
                builder = new StringBuilder();
            }
        }
        // Writes whatever rows are left. An empty list runs no SQL but still dispatches the update
        // event with that empty list.
        if (builder.length() > 0) {
            DatabaseManager.getInstance().getDatabase().execute(new StringBuilder("INSERT OR REPLACE INTO uinfo (account,name,icon,sign,gender,email,birth,mobile,ex,updatetime)").append(builder).toString());
        }
        EventDispatcher.dispatch(UserServiceObserve.class.getSimpleName() + "/observeUserInfoUpdate", infos);
    }

    public static boolean needsFetch(String account) {
        // True for a non-empty account other than the logged-in one whose cached update time is
        // zero or less.
        return !TextUtils.isEmpty(account) && !account.equals(NimSdk.getAccount()) && UserInfoCache.getUpdateTime(account) <= 0;
    }

    // Requests at most 500 accounts at a time; the task fetches the rest when done
    static void fetchUserInfosInBatches(List<String> accounts, ArrayList<UserInfo> userInfos, RequestCallback<ArrayList<UserInfo>> callback) {
        boolean more = false;
        if (accounts != null && !accounts.isEmpty()) {
            if (accounts.size() > 500) {
                more = true;
            }
            // subList is a view of the caller's list. The task keeps the full list and, on
            // success, calls back here with the part after index 500. For 1200 accounts this sends
            // 500, then 500 of the remaining 700, then the last 200, after which the callback gets
            // all gathered profiles. Null or empty input submits nothing and never calls the
            // callback.
            List<String> subList = accounts.subList(0, more ? 500 : accounts.size());
            TaskExecutor.getInstance().submit(new UserInfoBatchTask(new UserInfoFetchRequest(subList), userInfos, more, accounts, callback));
        }
    }
}
