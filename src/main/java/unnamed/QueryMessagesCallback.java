/*
 * Handles the local history search started by MessageHistoryService.queryMessageList. A non-empty
 * result is answered directly. Otherwise the same anchor, limit and JS callback are handed to
 * pullHistory, which fetches from the server.
 */
package unnamed;

import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

import org.json.JSONArray;

class QueryMessagesCallback extends RequestCallbackWrapper<List<IMMessage>> {
    final MessageHistoryService helper;

    QueryMessagesCallback(MessageHistoryService helper) {
        this.helper = helper;
    }

    @Override
    public void onResult(int code, List<IMMessage> messages, Throwable throwable) {
        handleQueryResult(code, messages, throwable);
    }

    /**
     * The helper's fields are read when the answer arrives, so they must still hold the values set
     * by the queryMessageList call that started this search.
     */
    public void handleQueryResult(int code, List<IMMessage> messages, Throwable throwable) {
        // An empty or null list on code 200 counts as a miss, just like a failed code.
        if (code == 200 && messages != null && messages.size() > 0) {
            JSONArray msgArr = new JSONArray();
            for (IMMessage msg : messages) {
                msgArr.put(MessageUtil.messageToJson(msg));
            }
            helper.callbackContext.success(msgArr);
        } else {
            helper.pullHistory(helper.message, helper.limit, helper.callbackContext);
            // An error is reported only for a non-200 code, and only after the fallback has been
            // started. The anchor message's id goes with the report.
            if (code != 200) {
                BridgeUtils.sendError("MessageHistoryService.queryMessageCB", String.valueOf(code), helper.message.getUuid());
            }
        }
    }
}
