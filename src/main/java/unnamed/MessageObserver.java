/*
 * Hands each single message event to onSendDone of a newly created MessageService, so no service
 * state carries from one event to the next.
 */
package unnamed;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

class MessageObserver implements Observer<IMMessage> {

    final ObserverService owner;

    MessageObserver(ObserverService owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(IMMessage message) {
        handleMessage(message);
    }

    public void handleMessage(IMMessage message) {
        MessageService service = new MessageService();
        service.onSendDone(message);
    }
}
