/*
 * Turns each read receipt into its own call to the page's messageReceiptsListener with the session
 * id and time, so a list of three receipts makes three separate calls.
 */
package unnamed;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;

import java.util.List;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

class MessageReceiptObserver implements Observer<List<MessageReceipt>> {
    final ObserverService owner;

    MessageReceiptObserver(ObserverService owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(List<MessageReceipt> messageReceiptList) {
        handleReceipts(messageReceiptList);
    }

    public void handleReceipts(List<MessageReceipt> messageReceiptList) {
        try {
            int length = messageReceiptList.size();
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < length; i++) {
                String sessionId = messageReceiptList.get(i).getSessionId();
                long time = messageReceiptList.get(i).getTime();
                jsonObject.put("sessionId", sessionId).put("time", time);
                BridgeUtils.callJsObject(jsonObject, "messageReceiptsListener");
                // A new object is made after each call so the next receipt is not written into the
                // object already sent to the page.
                jsonObject = new JSONObject();
            }
        } catch (JSONException e) {
            LOG.e(ObserverService.TAG, "收到消息：", e);
            // The error report uses the first receipt's session id as its msgId.
            BridgeUtils.sendError("ObserverService.messageReceiptObserver", e.getMessage(), messageReceiptList.get(0).getSessionId());
        }
    }
}
