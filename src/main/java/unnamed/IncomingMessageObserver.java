/*
 * Receives batches of incoming messages and hands each one, in list order, to onReceiveMessage of
 * a MessageService created fresh for that batch; a null batch does nothing.
 */
package unnamed;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

import org.apache.cordova.LOG;

class IncomingMessageObserver implements Observer<List<IMMessage>> {
    final ObserverService owner;

    IncomingMessageObserver(ObserverService owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(List<IMMessage> msgs) {
        handleMessages(msgs);
    }

    public void handleMessages(List<IMMessage> msgs) {
        if (msgs != null) {
            MessageService service = new MessageService();
            for (IMMessage msg : msgs) {
                LOG.d(ObserverService.TAG, "收到消息：" + msg);
                service.onReceiveMessage(msg);
            }
        }
    }
}
