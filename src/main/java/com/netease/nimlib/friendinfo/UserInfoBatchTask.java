/*
 * Handles the response to one batch of a split profile fetch and chains the next batch. Every task
 * in a chain shares the same userInfos list and callback, so profiles pile up across batches and
 * the callback hears only once, either after the last batch or on the first failure.
 */
package com.netease.nimlib.friendinfo;

import com.netease.nimlib.core.request.Request;
import com.netease.nimlib.core.response.Response;
import com.netease.nimlib.core.response.user.UserInfoListResponse;
import com.netease.nimlib.core.task.RequestTask;
import com.netease.nimlib.push.packet.model.UserInfoPacket;
import com.netease.nimlib.sdk.RequestCallback;

import java.util.ArrayList;
import java.util.List;

final class UserInfoBatchTask extends RequestTask {
    final ArrayList userInfos;
    final List accounts;
    final boolean hasMore;
    final RequestCallback callback;

    UserInfoBatchTask(Request request, ArrayList userInfos, boolean hasMore, List accounts, RequestCallback callback) {
        super(request);
        this.userInfos = userInfos;
        this.hasMore = hasMore;
        this.accounts = accounts;
        this.callback = callback;
    }

    @Override
    public final void handleResponse(Response response) {
        // On failure the chain stops: the remaining accounts are not requested, and the profiles
        // gathered so far are not passed on, only the result code.
        if (response.isSuccess()) {
            UserInfoListResponse userInfoListResponse = (UserInfoListResponse) response;
            ArrayList<UserInfo> serverUserInfos = null;
            if (userInfoListResponse.isSuccess()) {
                serverUserInfos = new ArrayList<>();
                for (UserInfoPacket packet : userInfoListResponse.getUserInfoPackets()) {
                    serverUserInfos.add(UserInfo.fromPacket(packet));
                }
            }
            if (serverUserInfos != null && !serverUserInfos.isEmpty()) {
                userInfos.addAll(serverUserInfos);
            }
            // hasMore was set when the list held over 500 accounts, so the first 500 were just
            // requested and the rest go to the next batch with the same shared list.
            if (this.hasMore) {
                FriendInfoHelper.fetchUserInfosInBatches(accounts.subList(500, accounts.size()), userInfos, callback);
            } else if (callback != null) {
                callback.onSuccess(userInfos);
            }
        } else if (callback != null) {
            callback.onFailed(response.getResultCode());
        }
    }
}
