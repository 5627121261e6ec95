/*
 * Runs enable and disable requests for mix push one at a time. enqueue adds a ToggleRequest to
 * pending and calls dispatch, which posts a runnable to an SDK handler. That runnable takes the
 * next request only when current is null, checks login status and push type, then fetches a token
 * or sends a PushTokenRequest. Every branch ends in finish, which reports a result code to the
 * request's callback, clears current and dispatches again, so the queue drains one item per
 * completion.
 */
package com.netease.nimlib.mixpush;

import android.os.Handler;
import android.text.TextUtils;

import com.netease.nimlib.SdkContext;
import com.netease.nimlib.SdkStatus;
import com.netease.nimlib.callback.ResultCallback;
import com.netease.nimlib.core.ConfigStore;
import com.netease.nimlib.core.TaskExecutor;
import com.netease.nimlib.core.response.Response;
import com.netease.nimlib.core.task.RequestTask;
import com.netease.nimlib.log.Logger;
import com.netease.nimlib.mixpush.model.PushToken;
import com.netease.nimlib.mixpush.platform.TokenFetcher;
import com.netease.nimlib.mixpush.request.PushTokenRequest;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.thread.handler.HandlerProvider;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

final class MixPushQueue {

    /**
     * Created on the first dispatch and reused for every later post.
     */
    private Handler handler;

    /**
     * A non-null current means a request is in flight; pending ones wait until finish clears it.
     * Callers, the handler thread and response threads share both, so they are thread-safe.
     */
    Queue<ToggleRequest> pending = new ConcurrentLinkedQueue<>();
    volatile ToggleRequest current;

    // 在 Handler 线程上逐个处理排队的开关请求
    private void dispatch() {
        if (handler == null) {
            handler = HandlerProvider.getHandler(SdkContext.getContext());
        }
        handler.post(new Runnable() {
            @Override
            public final void run() {
                // Both checks are needed: a dispatch posted while a request is in flight, or with
                // nothing queued, does nothing, and the next finish dispatches again.
                if (current == null && !pending.isEmpty()) {
                    current = pending.poll();
                    // When not logged in, the request completes at once with code 1 and does no
                    // network work; finish then starts the next queued request.
                    if (SdkStatus.getStatus() != StatusCode.LOGINED) {
                        Logger.info((current.enable ? "enable" : "disable") + " mix push failed, reason: offline");
                        finish(1);
                    } else {
                        // For enable, a push type of 0 ends the request as unsupported; for
                        // disable the same value is still used for the token lookup and the
                        // request.
                        int type = PushTypeCache.getPushType();
                        if (current.enable) {
                            Logger.debug("enable mix push begin...");
                            if (type == 0) {
                                Logger.info("enable mix push failed, reason: unsupport");
                                finish(2);
                            } else {
                                // The token arrives asynchronously through the listener, and
                                // current stays set until finish runs, which holds back later
                                // requests.
                                TokenFetcher.fetch(SdkContext.getContext(), type, new TokenListener() {
                                    @Override
                                    public final void onToken(String pushType, String token) {
                                        // An empty or null token ends the request with code 3
                                        // instead of sending anything to the server.
                                        if (TextUtils.isEmpty(token)) {
                                            Logger.info("enable mix push failed, reason: token null");
                                            finish(3);
                                        } else {
                                            final PushToken pt = new PushToken(type, pushType, token);
                                            TaskExecutor.getInstance().execute(new RequestTask(new PushTokenRequest(pt)) {
                                                @Override
                                                public void onResponse(Response response) {
                                                    // Only on success are the token recorded as current
                                                    // and the enabled flag persisted; on failure that
                                                    // state is left unchanged, but the server's result
                                                    // code still reaches the callback.
                                                    if (response.isSuccess()) {
                                                        PushToken.setCurrent(pt);
                                                        ConfigStore.setMixPushEnabled(true);
                                                        Logger.info("enable mix push success");
                                                    } else {
                                                        Logger.info("enable mix push failed, error code=" + response.getResultCode());
                                                    }
                                                    finish(response.getResultCode());
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        } else {
                            Logger.debug("disable mix push begin...");
                            String token = PushTokens.getToken(type);
                            // Disable sends a PushTokenRequest built from the cached token for
                            // this type, with an empty third field.
                            final PushToken pt = new PushToken(type, token, "");
                            TaskExecutor.getInstance().execute(new RequestTask(new PushTokenRequest(pt)) {
                                @Override
                                public void onResponse(Response response) {
                                    // Success clears the current token and stores the disabled
                                    // flag.
                                    if (response.isSuccess()) {
                                        PushToken.setCurrent(null);
                                        ConfigStore.setMixPushEnabled(false);
                                        Logger.info("disable mix push success");
                                    } else {
                                        Logger.info("disable mix push failed, error code=" + response.getResultCode());
                                    }
                                    finish(response.getResultCode());
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Must only run while current is non-null, and it may run on the handler thread or a response
     * thread; clearing current before dispatch lets the posted runnable take the next request.
     */
    final void finish(int code) {
        current.callback.setResultCode(code).notifyResult();
        Logger.debug((current.enable ? "enable" : "disable") + " mix push end");
        current = null;
        dispatch();
    }

    final void enqueue(boolean enable, ResultCallback callback) {
        // Requests run in arrival order, so an enable followed by a disable runs both, one after
        // the other.
        pending.offer(new ToggleRequest(enable, callback));
        dispatch();
    }

    final class ToggleRequest {
        final boolean enable;
        final ResultCallback callback;

        public ToggleRequest(boolean enable, ResultCallback callback) {
            this.enable = enable;
            this.callback = callback;
        }
    }

    /**
     * INSTANCE is created when InstanceHolder is first accessed, and class initialization makes it
     * a single shared instance.
     */
    static final class InstanceHolder {
        public static final MixPushQueue INSTANCE = new MixPushQueue();
    }

}
