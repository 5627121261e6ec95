/*
 * Wraps removed team members as an object with event "memberRemove" and the members' JSON as data.
 * It sends this to receiveGroupNoticeMessage, the one page method all four team observers share,
 * which is why the event key tells the cases apart.
 */
package unnamed;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

class TeamMemberRemoveObserver implements Observer<List<TeamMember>> {

    final ObserverService owner;

    TeamMemberRemoveObserver(ObserverService owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(List<TeamMember> members) {
        handleMemberRemove(members);
    }

    public void handleMemberRemove(List<TeamMember> members) {
        try {
            JSONObject transMember = new JSONObject();
            transMember.put("event", "memberRemove");
            transMember.put("data", TeamJson.membersToJson(members));
            BridgeUtils.callJsObject(transMember, "receiveGroupNoticeMessage");
        } catch (JSONException e) {
            LOG.e(ObserverService.TAG, "移除群成员监听", e);
            // The null extra means the error object sent to the page carries no msgId key.
            BridgeUtils.sendError("ObserverService.memberRemoveObserver", e.getMessage(), null);
        }
    }
}
