/*
 * Converts each system message to JSON with MessageUtil and sends it to the page's
 * receiveSysNotice. A null or empty result is dropped, so the page never receives an empty notice.
 */
package unnamed;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import org.json.JSONObject;

class SystemNoticeObserver implements Observer<SystemMessage> {

    final ObserverService owner;

    SystemNoticeObserver(ObserverService owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(SystemMessage systemMessage) {
        handleSystemMessage(systemMessage);
    }

    public void handleSystemMessage(SystemMessage systemMessage) {
        JSONObject transSysMsg = MessageUtil.systemMessageToJson(systemMessage);
        if (transSysMsg != null && transSysMsg.length() > 0) {
            BridgeUtils.callJsObject(transSysMsg, "receiveSysNotice");
        }
    }
}
