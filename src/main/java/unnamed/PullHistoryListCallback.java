/*
 * Turns the SDK's answer to pullMessageHistory into a single JS reply. Each returned message is
 * converted with MessageUtil.messageToJson and added in the SDK's order.
 */
package unnamed;

import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Reply for pullMessageHistory; on 200 it always sends an array, empty if the SDK returned null.
 */
class PullHistoryListCallback extends RequestCallbackWrapper<List<IMMessage>> {
    final MessageHistoryService helper;
    final CallbackContext callbackContext;

    PullHistoryListCallback(MessageHistoryService helper, CallbackContext callbackContext) {
        this.helper = helper;
        this.callbackContext = callbackContext;
    }

    @Override
    public void onResult(int code, List<IMMessage> messages, Throwable throwable) {
        handleHistoryList(code, messages, throwable);
    }

    /**
     * The throwable is ignored. A code other than 200 goes to the error callback as a number.
     */
    public void handleHistoryList(int code, List<IMMessage> messages, Throwable throwable) {
        if (code == 200) {
            JSONArray list = new JSONArray();
            if (messages != null) {
                // Messages are converted one by one, so the array has as many entries as the SDK
                // returned.
                for (IMMessage messageSimple : messages) {
                    list.put(MessageUtil.messageToJson(messageSimple));
                }
            }
            callbackContext.success(list);
        } else {
            callbackContext.error(code);
        }
    }
}
