/*
 * Answers queryTeamMember with one member converted by TeamJson.memberToJson, or with the error
 * code when the result is not 200.
 */
package unnamed;

import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.model.TeamMember;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

class TeamMemberCallback extends RequestCallbackWrapper<TeamMember> {
    final TeamHelper owner;
    final CallbackContext callbackContext;

    TeamMemberCallback(TeamHelper owner, CallbackContext callbackContext) {
        this.owner = owner;
        this.callbackContext = callbackContext;
    }

    @Override
    public void onResult(int code, TeamMember member, Throwable throwable) {
        handleTeamMember(code, member, throwable);
    }

    /**
     * A null conversion on code 200 leaves the caller without any reply. The throwable is not
     * used.
     */
    public void handleTeamMember(int code, TeamMember member, Throwable throwable) {
        if (code == 200) {
            JSONObject jsonMember = TeamJson.memberToJson(member);
            if (jsonMember != null) {
                callbackContext.success(jsonMember);
            }
        } else {
            callbackContext.error(code);
        }
    }
}
