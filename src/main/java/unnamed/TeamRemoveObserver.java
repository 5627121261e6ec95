/*
 * Sends a removed team, converted by TeamJson, to receiveGroupNoticeMessage under event
 * "teamRemove".
 */
package unnamed;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

class TeamRemoveObserver implements Observer<Team> {

    final ObserverService owner;

    TeamRemoveObserver(ObserverService owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(Team team) {
        handleTeamRemove(team);
    }

    public void handleTeamRemove(Team team) {
        try {
            JSONObject transTeams = new JSONObject();
            transTeams.put("event", "teamRemove");
            transTeams.put("data", TeamJson.teamToJson(team));
            BridgeUtils.callJsObject(transTeams, "receiveGroupNoticeMessage");
        } catch (JSONException e) {
            LOG.e(ObserverService.TAG, "群组被移除监听", e);
            // The removed team's id goes into the error report's msgId field.
            BridgeUtils.sendError("ObserverService.teamRemoveObserver", e.getMessage(), team.getId());
        }
    }
}
