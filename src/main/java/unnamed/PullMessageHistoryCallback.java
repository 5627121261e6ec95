/*
 * Answers the JS caller of a history query after MessageHistoryService.pullHistory runs as the
 * fallback from QueryMessagesCallback. On 200 it sends an array of converted messages, empty if
 * the list is null. Any other code is sent as an error.
 */
package unnamed;

import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

class PullMessageHistoryCallback extends RequestCallbackWrapper<List<IMMessage>> {
    final MessageHistoryService helper;
    final CallbackContext callbackContext;

    PullMessageHistoryCallback(MessageHistoryService helper, CallbackContext callbackContext) {
        this.helper = helper;
        this.callbackContext = callbackContext;
    }

    @Override
    public void onResult(int code, List<IMMessage> history, Throwable throwable) {
        handleHistory(code, history, throwable);
    }

    /**
     * The throwable is never read. The outcome is decided by code alone.
     */
    public void handleHistory(int code, List<IMMessage> history, Throwable throwable) {
        if (code == 200) {
            JSONArray list = new JSONArray();
            if (history != null) {
                for (IMMessage messageSimple : history) {
                    list.put(MessageUtil.messageToJson(messageSimple));
                }
            }
            callbackContext.success(list);
        } else {
            callbackContext.error(code);
        }
    }
}
