/*
 * Maps JS requests about teams onto the SDK team service. The result of each asynchronous query
 * goes to a dedicated callback class, which converts it with TeamJson and replies once. Muted
 * members are read synchronously and answered in place. Missing string keys in the model become
 * empty strings through optString.
 */
package unnamed;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class TeamHelper {
    /**
     * Looks up a single team by "teamId". TeamQueryCallback answers with the team as JSON.
     */
    public void queryTeam(JSONObject model, CallbackContext callbackContext) {
        String tid = model.optString("teamId");
        NIMClient.getService(TeamService.class)
                .queryTeam(tid)
                .setCallback(new TeamQueryCallback(this, callbackContext));
    }

    /**
     * Lists the account's teams. The model argument is not read.
     */
    public void queryTeamList(JSONObject model, CallbackContext callbackContext) {
        NIMClient.getService(TeamService.class)
                .queryTeamList()
                .setCallback(new TeamListCallback(this, callbackContext));
    }

    /**
     * Fetches all members of the team named by "teamId". The reply is an array built by
     * TeamMemberListCallback.
     */
    public void queryMemberList(JSONObject model, CallbackContext callbackContext) {
        String tid = model.optString("teamId");
        NIMClient.getService(TeamService.class)
                .queryMemberList(tid)
                .setCallback(new TeamMemberListCallback(this, callbackContext));
    }

    /**
     * Fetches one member, identified by team id and account. The reply comes from
     * TeamMemberCallback.
     */
    public void queryTeamMember(JSONObject model, CallbackContext callbackContext) {
        String tid = model.optString("teamId"); // 群ID
        String account = model.optString("account"); // 目标acc
        NIMClient.getService(TeamService.class)
                .queryTeamMember(tid, account)
                .setCallback(new TeamMemberCallback(this, callbackContext));

    }

    public void queryMutedMembers(JSONObject model,CallbackContext callbackContext){
        String tid = model.optString("teamId");
        // This SDK call returns its list immediately, so no callback object is involved.
        List<TeamMember> list = NIMClient.getService(TeamService.class).queryMutedTeamMembers(tid);
        JSONArray memberArr = TeamJson.membersToJson(list);
        // When TeamJson returns null, neither success nor error is sent to the caller.
        if (memberArr != null){
            callbackContext.success(memberArr);
        }
    }

    /**
     * Sets the member's nickname within the team to "nickInTeam". UpdateNickCallback answers with
     * no payload on success.
     */
    public void updateMemberNick(JSONObject model, CallbackContext callbackContext) {
        String tid = model.optString("teamId");
        String account = model.optString("account");
        String nick = model.optString("nickInTeam");

        NIMClient.getService(TeamService.class)
                .updateMemberNick(tid, account, nick)
                .setCallback(new UpdateNickCallback(this, callbackContext));
    }

}
