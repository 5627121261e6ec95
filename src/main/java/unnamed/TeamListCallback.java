/*
 * Converts the team list from queryTeamList into a JSON array for the JS caller. Non-200 codes are
 * sent as errors.
 */
package unnamed;

import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

class TeamListCallback extends RequestCallbackWrapper<List<Team>> {
    final TeamHelper owner;
    final CallbackContext callbackContext;

    TeamListCallback(TeamHelper owner, CallbackContext callbackContext) {
        this.owner = owner;
        this.callbackContext = callbackContext;
    }

    @Override
    public void onResult(int code, List<Team> teamList, Throwable throwable) {
        handleTeamList(code, teamList, throwable);
    }

    /**
     * With code 200, a null result from TeamJson.teamsToJson sends no reply at all. The throwable
     * is never read.
     */
    public void handleTeamList(int code, List<Team> teamList, Throwable throwable) {
        if (code == 200) {
            JSONArray teamArr = TeamJson.teamsToJson(teamList);
            if (teamArr != null) {
                callbackContext.success(teamArr);
            }
        } else {
            callbackContext.error(code);
        }
    }
}
