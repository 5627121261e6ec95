/*
 * Reports the outcome of sending one IM message. Success does nothing here. A failure converts the
 * message with MessageUtil.messageToJson, adds the SDK error code and the current client status,
 * and sends it to JavaScript as the sendMsgDone event. An exception is reported through
 * BridgeUtils.sendError with the message uuid.
 */
package unnamed;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

class SendMessageCallback implements RequestCallback<Void> {

    final MessageService service;
    final IMMessage message;

    SendMessageCallback(MessageService service, IMMessage message) {
        this.service = service;
        this.message = message;
    }

    @Override
    public void onSuccess(Void result) {
        onSendSuccess(result);
    }

    /**
     * Left empty, so a successful send produces no JavaScript event from this class.
     */
    public void onSendSuccess(Void result) {
    }

    @Override
    public void onFailed(int code) {
        JSONObject msgJSON = MessageUtil.messageToJson(this.message);
        try {
            // Falls back to a bare object so JavaScript still gets errorCode and statusCode when
            // the conversion yields null.
            if (msgJSON == null) {
                msgJSON = new JSONObject();
            }
            msgJSON.put("errorCode", code);
            msgJSON.put("statusCode", NIMClient.getStatus());
            BridgeUtils.callJsObject(msgJSON, "sendMsgDone");
        } catch (JSONException ex) {
            // A JSON put failure reaches the bridge error instead of the failure object.
            LOG.e(service.tag, "发送消息失败" + message.getUuid(), ex);
            BridgeUtils.sendError("MessageService.doSendMessage.onFailed", ex.getMessage(), message.getUuid());
        }
    }

    @Override
    public void onException(Throwable exception) {
        BridgeUtils.sendError("MessageService.doSendMessage.onException", exception.getMessage(), message.getUuid());
    }

}
