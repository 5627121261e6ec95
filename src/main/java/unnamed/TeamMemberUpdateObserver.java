/*
 * Sends changed team member data to receiveGroupNoticeMessage, tagged with event "memberUpdate" so
 * the page can tell it from member removals and team changes, which use the same method.
 */
package unnamed;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

class TeamMemberUpdateObserver implements Observer<List<TeamMember>> {

    final ObserverService owner;

    TeamMemberUpdateObserver(ObserverService owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(List<TeamMember> members) {
        handleMemberUpdate(members);
    }

    public void handleMemberUpdate(List<TeamMember> members) {
        try {
            JSONObject transMembers = new JSONObject();
            transMembers.put("event", "memberUpdate");
            transMembers.put("data", TeamJson.membersToJson(members));
            BridgeUtils.callJsObject(transMembers, "receiveGroupNoticeMessage");
        } catch (JSONException e) {
            LOG.e(ObserverService.TAG, "群成员资料变化监听", e);
            // A JSON failure is logged and reported without a msgId, because the extra argument is
            // null.
            BridgeUtils.sendError("ObserverService.memberUpdateObserver", e.getMessage(), null);
        }
    }

}
