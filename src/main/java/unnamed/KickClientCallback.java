/*
 * Receives the SDK's answer to a request that removes another online client of the account.
 * Success and failure are both logged under LoginHelper's tag. A failure code or an exception
 * message is also passed to BridgeUtils.sendError, together with the IP of the client that was
 * targeted.
 */
package unnamed;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.OnlineClient;

import org.apache.cordova.LOG;

/**
 * Kicking another client has no JS callback; failures are only logged and reported through
 * BridgeUtils.sendError.
 */
class KickClientCallback implements RequestCallback<Void> {
    final LoginHelper owner;
    final OnlineClient client;

    KickClientCallback(LoginHelper owner, OnlineClient client) {
        this.owner = owner;
        this.client = client;
    }

    @Override
    public void onSuccess(Void aVoid) {
        handleSuccess(aVoid);
    }

    public void handleSuccess(Void aVoid) {
        LOG.i(LoginHelper.TAG, "踢出其他端成功");
    }

    @Override
    public void onFailed(int code) {
        LOG.i(LoginHelper.TAG, "踢出其他端失败");
        // The integer failure code is sent as text. The client's IP goes with it so the error
        // report identifies which client the request was aimed at.
        BridgeUtils.sendError("LoginHelper.kickOtherOut.onFailed", String.valueOf(code), client.getClientIp());
    }

    @Override
    public void onException(Throwable throwable) {
        LOG.i(LoginHelper.TAG, "踢出其他端错误");
        BridgeUtils.sendError("LoginHelper.kickOtherOut.onException", throwable.getMessage(), client.getClientIp());
    }
}
