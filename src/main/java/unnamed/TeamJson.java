/*
 * Converts team and team-member objects, and maps of changed team fields, into JSONObjects with
 * fixed keys. On JSONException each converter logs, reports through BridgeUtils.sendError with its
 * name, the message and an id, and returns null. The list converters return null as soon as one
 * element fails, dropping the rest. A null list gives an empty array.
 */
package unnamed;

import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;
import java.util.Map;

import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群资料、群成员转为json; null only when a value cannot be written.
 */
public class TeamJson {

    /**
     * Not final, but used only as the log tag.
     */
    private static String TAG = "nim-TeamJson";

    public static JSONArray teamsToJson(List<Team> teams) {
        JSONArray array = new JSONArray();
        if (teams != null) {
            for (Team team : teams) {
                JSONObject obj = teamToJson(team);
                if (obj == null) {
                    // One failing team ends the whole conversion with null, so callers get all
                    // teams or none; teamToJson has already reported the error.
                    return null;
                }
                array.put(obj);
            }
        }
        return array;
    }

    public static JSONObject teamToJson(Team team) {
        JSONObject obj = new JSONObject();
        try {
            // A getter that returns null leaves its key out, because JSONObject.put with a null
            // value removes the mapping.
            obj.put("id", team.getId());
            obj.put("name", team.getName());
            obj.put("icon", team.getIcon());
            obj.put("type", team.getType());
            obj.put("announcement", team.getAnnouncement());
            obj.put("introduce", team.getIntroduce());
            obj.put("creator", team.getCreator());
            obj.put("memberCount", team.getMemberCount());
            obj.put("createTime", team.getCreateTime());
        } catch (JSONException e) {
            LOG.e(TAG, "解析群资料出错", e);
            // The team id is sent as the id of the failing item.
            BridgeUtils.sendError("TeamJson.teamToJson", e.getMessage(), team.getId());
            return null;
        }
        return obj;
    }

    public static JSONArray membersToJson(List<TeamMember> members) {
        JSONArray array = new JSONArray();
        if (members != null) {
            for (TeamMember member : members) {
                JSONObject obj = memberToJson(member);
                if (obj == null) {
                    // As for teams, one failing member makes the whole array null.
                    return null;
                }
                array.put(obj);
            }
        }
        return array;
    }

    public static JSONObject memberToJson(TeamMember member) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("tid", member.getTid());
            obj.put("account", member.getAccount());
            obj.put("type", member.getType());
            obj.put("teamNick", member.getTeamNick());
            obj.put("isInTeam", member.isInTeam());
            obj.put("mute", member.isMute());
            obj.put("joinTime", member.getJoinTime());
        } catch (JSONException e) {
            LOG.e(TAG, "解析群成员出错", e);
            BridgeUtils.sendError("TeamJson.memberToJson", e.getMessage(), member.getAccount());
            return null;
        }
        return obj;
    }

    /**
     * Each changed field under the key teamToJson uses for it, e.g. Name becomes "name".
     */
    public static JSONObject updatedFieldsToJson(Map<TeamFieldEnum, Object> fields) {
        JSONObject obj = new JSONObject();
        try {
            if (fields != null) {
                for (Map.Entry<TeamFieldEnum, Object> entry : fields.entrySet()) {
                    // The key is the enum constant's name in lower case. put throws for a Double
                    // that is NaN or infinite, which ends the method with null.
                    obj.put(entry.getKey().name().toLowerCase(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            LOG.e(TAG, "解析群资料变动出错", e);
            // No single item is at fault here, so null is sent as the id.
            BridgeUtils.sendError("TeamJson.updatedFieldsToJson", e.getMessage(), null);
            return null;
        }
        return obj;
    }
}
