// Stands in for the NetEase NIM SDK (local in-memory engine in com.netease.nimlib.local).
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

public interface NimUserInfo {
    String getAccount();

    String getName();

    String getAvatar();

    GenderEnum getGenderEnum();

    /** The custom fields as JSON text. */
    String getExtension();
}
