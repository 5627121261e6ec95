/*
 * Handles the server reply to a push token commit: on success it records the token as current and,
 * for a valid token, notifies PushTypeCache; on failure it only logs the result code.
 */
package com.netease.nimlib.mixpush;

import com.netease.nimlib.core.request.Request;
import com.netease.nimlib.core.response.Response;
import com.netease.nimlib.core.response.mixpush.TokenCommitResponse;
import com.netease.nimlib.core.task.RequestTask;
import com.netease.nimlib.log.Logger;
import com.netease.nimlib.mixpush.model.PushToken;

/**
 * 提交推送令牌的请求任务
 */
final class TokenCommitTask extends RequestTask {

    final PushToken token;

    TokenCommitTask(Request request, PushToken token) {
        super(request);
        this.token = token;
    }

    @Override
    public final void onResponse(Response result) {
        // Assumes the response is a TokenCommitResponse; any other type throws ClassCastException.
        TokenCommitResponse commitResponse = (TokenCommitResponse) result;
        if (commitResponse.isSuccess()) {
            // Set even when token is null or invalid.
            PushToken.setCurrent(token);
            if (token != null && token.isValid()) {
                PushTypeCache.onTokenCommitted();
            }
            Logger.info("commit mix push token success");
        } else {
            Logger.info("commit mix push token failed, error code=" + commitResponse.getResultCode());
        }
    }
}
