/*
 * Forwards changed recent sessions to the page's receiveSession as a JSON array. It then refreshes
 * the badge from the total unread count, using a fresh RecentSessionManager because
 * notifyUnreadCount needs none of its stored state.
 */
package unnamed;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

class RecentContactObserver implements Observer<List<RecentContact>> {

    final ObserverService owner;

    RecentContactObserver(ObserverService owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(List<RecentContact> recentContacts) {
        handleRecentContacts(recentContacts);
    }

    public void handleRecentContacts(List<RecentContact> recentContacts) {
        BridgeUtils.callJsArray(SessionUtil.recentSessionsToJson(recentContacts), "receiveSession");
        new RecentSessionManager().notifyUnreadCount();
    }
}
