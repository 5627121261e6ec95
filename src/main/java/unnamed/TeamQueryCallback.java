/*
 * Answers queryTeam with one team converted by TeamJson.teamToJson, or with the SDK code as an
 * error.
 */
package unnamed;

import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.model.Team;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

class TeamQueryCallback extends RequestCallbackWrapper<Team> {
    final TeamHelper owner;
    final CallbackContext callbackContext;

    TeamQueryCallback(TeamHelper owner, CallbackContext callbackContext) {
        this.owner = owner;
        this.callbackContext = callbackContext;
    }

    @Override
    public void onResult(int code, Team t, Throwable throwable) {
        handleTeam(code, t, throwable);
    }

    /**
     * On code 200, a null conversion means no reply is sent. The throwable is ignored.
     */
    public void handleTeam(int code, Team t, Throwable throwable) {
        if (code == 200) {
            JSONObject team = TeamJson.teamToJson(t);
            if (team != null) {
                callbackContext.success(team);
            }
        } else {
            callbackContext.error(code);
        }
    }
}
