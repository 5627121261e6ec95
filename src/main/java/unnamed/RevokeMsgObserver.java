package unnamed;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import org.json.JSONObject;

class RevokeMsgObserver implements Observer<RevokeMsgNotification> {

    final ObserverService owner;

    RevokeMsgObserver(ObserverService owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(RevokeMsgNotification revokeMsgNotification) {
        handleRevoke(revokeMsgNotification);
    }

    /**
     * The revoked message's JSON is forwarded; the revoking account is read but not sent.
     */
    public void handleRevoke(RevokeMsgNotification revoke) {
        System.out.print("撤回消息：" + revoke.getMessage());
        JSONObject remoteExtension = MessageUtil.messageToJson(revoke.getMessage());
        // messageToJson never returns null, which the bridge's toString needs.
        BridgeUtils.callJsObject(remoteExtension, "revokeListener");
        String account = revoke.getRevokeAccount();
    }
}
