// Stands in for the NetEase NIM SDK: an account of the local server and its profile.
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

final class User implements NimUserInfo {
    final String appKey;
    final String account;
    final String token;
    String name;
    String avatar;
    GenderEnum gender = GenderEnum.UNKNOWN;
    String extension;

    User(String appKey, String account, String token) {
        this.appKey = appKey;
        this.account = account;
        this.token = token;
    }

    User copy() {
        User u = new User(appKey, account, token);
        u.name = name;
        u.avatar = avatar;
        u.gender = gender;
        u.extension = extension;
        return u;
    }

    @Override public String getAccount() { return account; }
    @Override public String getName() { return name; }
    @Override public String getAvatar() { return avatar; }
    @Override public GenderEnum getGenderEnum() { return gender; }
    @Override public String getExtension() { return extension; }
}
