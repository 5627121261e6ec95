/*
 * Answers a saveMessage call. The JS caller gets the saved message as JSON either way, and only
 * the choice of success or error reflects the SDK code.
 */
package unnamed;

import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.apache.cordova.CallbackContext;

class SaveMessageCallback extends RequestCallbackWrapper<Void> {
    final MessageHistoryService helper;
    final CallbackContext callbackContext;
    final IMMessage message;

    SaveMessageCallback(MessageHistoryService helper, CallbackContext callbackContext, IMMessage message) {
        this.helper = helper;
        this.callbackContext = callbackContext;
        this.message = message;
    }

    @Override
    public void onResult(int code, Void aVoid, Throwable throwable) {
        handleSaveResult(code, aVoid, throwable);
    }

    /**
     * Both branches send the same message JSON. A caller can tell the outcomes apart only by which
     * callback fires.
     */
    public void handleSaveResult(int code, Void aVoid, Throwable throwable) {
        if (code == 200) {
            callbackContext.success(MessageUtil.messageToJson(message));
        } else {
            callbackContext.error(MessageUtil.messageToJson(message));
        }
    }
}
