/*
 * Reports the result of updateMemberNick to JS: an empty success, the numeric failure code, or an
 * exception's message.
 */
package unnamed;

import com.netease.nimlib.sdk.RequestCallback;

import org.apache.cordova.CallbackContext;

class UpdateNickCallback implements RequestCallback<Void> {
    final TeamHelper owner;
    final CallbackContext callbackContext;

    UpdateNickCallback(TeamHelper owner, CallbackContext callbackContext) {
        this.owner = owner;
        this.callbackContext = callbackContext;
    }

    @Override
    public void onSuccess(Void aVoid) {
        handleSuccess(aVoid);
    }

    public void handleSuccess(Void aVoid) {
        callbackContext.success();
    }

    @Override
    public void onFailed(int code) {
        callbackContext.error(code);
    }

    @Override
    public void onException(Throwable throwable) {
        // The exception's message is passed on as is and may be null.
        callbackContext.error(throwable.getMessage());
    }
}
