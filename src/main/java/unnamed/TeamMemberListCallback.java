/*
 * Answers queryMemberList with all members of a team as a JSON array built by
 * TeamJson.membersToJson. Failures send the SDK code.
 */
package unnamed;

import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

class TeamMemberListCallback extends RequestCallbackWrapper<List<TeamMember>> {
    final TeamHelper owner;
    final CallbackContext callbackContext;

    TeamMemberListCallback(TeamHelper owner, CallbackContext callbackContext) {
        this.owner = owner;
        this.callbackContext = callbackContext;
    }

    @Override
    public void onResult(int code, List<TeamMember> members, Throwable throwable) {
        handleMemberList(code, members, throwable);
    }

    /**
     * Code 200 with a null array from TeamJson sends nothing. Every other code is passed to error
     * as a number.
     */
    public void handleMemberList(int code, List<TeamMember> members, Throwable throwable) {
        if (code == 200) {
            JSONArray memberArr = TeamJson.membersToJson(members);
            if (memberArr != null) {
                callbackContext.success(memberArr);
            }
        } else {
            callbackContext.error(code);
        }
    }
}
