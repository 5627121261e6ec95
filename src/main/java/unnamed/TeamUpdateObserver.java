/*
 * Sends a batch of updated teams as one message with event "teamUpdate" and data built by
 * TeamJson. It goes to the same receiveGroupNoticeMessage method the other team observers use.
 */
package unnamed;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

class TeamUpdateObserver implements Observer<List<Team>> {

    final ObserverService owner;

    TeamUpdateObserver(ObserverService owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(List<Team> teams) {
        handleTeamUpdate(teams);
    }

    public void handleTeamUpdate(List<Team> teams) {
        try {
            JSONObject transTeams = new JSONObject();
            transTeams.put("event", "teamUpdate");
            transTeams.put("data", TeamJson.teamsToJson(teams));
            BridgeUtils.callJsObject(transTeams, "receiveGroupNoticeMessage");
        } catch (JSONException e) {
            LOG.e(ObserverService.TAG, "群组资料变动监听：", e);
            // Only the first team's id goes into the error report's msgId, even when several teams
            // changed.
            BridgeUtils.sendError("ObserverService.teamUpdateObserver", e.getMessage(), teams.get(0).getId());
        }
    }
}
