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
     * Only the remote-extension config of the revoked message is forwarded; the revoking account
     * is read but not sent.
     */
    public void handleRevoke(RevokeMsgNotification revoke) {
        System.out.print("撤回消息：" + revoke.getMessage());
        JSONObject remoteExtension = MessageUtil.parseMessageConfig(revoke.getMessage());
        // The parsed config is passed directly to toString inside the bridge, so it must be
        // non-null.
        BridgeUtils.callJsObject(remoteExtension, "revokeListener");
        String account = revoke.getRevokeAccount();
    }
}
