/*
 * Answers a saveMessageEx call, which saves a message with an explicit time tag. Success and error
 * both carry the message as JSON, and code 200 picks success.
 */
package unnamed;

import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.apache.cordova.CallbackContext;

class SaveMessageExCallback extends RequestCallbackWrapper<Void> {
    final MessageHistoryService helper;
    final CallbackContext callbackContext;
    final IMMessage message;

    SaveMessageExCallback(MessageHistoryService helper, CallbackContext callbackContext, IMMessage message) {
        this.helper = helper;
        this.callbackContext = callbackContext;
        this.message = message;
    }

    @Override
    public void onResult(int code, Void aVoid, Throwable throwable) {
        handleSaveExResult(code, aVoid, throwable);
    }

    /**
     * The throwable is ignored. Any code other than 200 sends the message JSON to the error
     * callback.
     */
    public void handleSaveExResult(int code, Void aVoid, Throwable throwable) {
        if (code == 200) {
            callbackContext.success(MessageUtil.messageToJson(message));
        } else {
            callbackContext.error(MessageUtil.messageToJson(message));
        }
    }
}
