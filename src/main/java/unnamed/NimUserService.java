/*
 * Bridges JavaScript requests for user profiles to the NIM UserService. Lookups first ask the
 * SDK's getUserInfo or getUserInfoList and answer at once when every account is found. Otherwise
 * fetchUserInfo asks the server, and UserInfoListCallback converts the returned users before
 * replying. updateMyInfo builds a field map from the keys present in the request and submits it,
 * and UpdateUserInfoCallback turns the result code into the Cordova reply. userToJson defines the
 * profile JSON shape used by both reply paths.
 */
package unnamed;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NimUserService {

    private String tag = "nim-NimUserService";

    /**
     * 获取用户资料
     */
    public void getUserInfo(final JSONObject json, final CallbackContext callbackContext) {
        final String account = json.optString("account");
        // A null result means getUserInfo has nothing for this account, so the request falls
        // through to a server fetch with a one-element list.
        NimUserInfo data = NIMClient.getService(UserService.class).getUserInfo(account);

        if (data != null) {
            callbackContext.success(userToJson(data));
        } else {
            List<String> ids = new ArrayList<>();
            ids.add(account);
            // On this path the reply comes from UserInfoListCallback as a JSON array, not as a
            // single object.
            fetchUserInfo(ids, callbackContext);
        }
    }

    /**
     * 获取用户列表
     */
    public void getUserInfoList(final JSONObject json, final CallbackContext callbackContext) {
        JSONArray accounts = json.optJSONArray("accounts");

        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < accounts.length(); i++) {
            ids.add(accounts.optString(i));
        }
        // Example: asking for [a, b, c] when only a and b come back gives size 2 against 3, so all
        // three accounts are fetched again.
        List<NimUserInfo> data = NIMClient.getService(UserService.class).getUserInfoList(ids);

        JSONArray users = new JSONArray();
        // The fallback runs unless every requested user came back from the cache; a partial cache
        // hit fetches the whole list.
        if (data != null && data.size() > 0 && data.size() == ids.size()) {
            for (int i = 0; i < data.size(); i++) {
                users.put(userToJson(data.get(i)));
            }
            callbackContext.success(users);
        } else {
            //从云信服务器获取数据
            fetchUserInfo(ids, callbackContext);
        }
    }

    /**
     * 根据 account 从云信服务器获取用户对象 并发回调JS
     */
    public void fetchUserInfo(final List<String> accounts, final CallbackContext callbackContext) {
        // Returns immediately; the Cordova reply is sent later from UserInfoListCallback.onResult.
        NIMClient.getService(UserService.class).fetchUserInfo(accounts)
                .setCallback(new UserInfoListCallback(this, callbackContext));
    }

    /**
     * 用户对象转为json对象
     */
    final JSONObject userToJson(NimUserInfo userInfo) {
        JSONObject jo = new JSONObject();

        // A null user yields an empty object instead of throwing.
        if (userInfo == null) {
            return jo;
        }

        try {
            jo.put("account", userInfo.getAccount());
            jo.put("nick", userInfo.getName());
            jo.put("avatar", userInfo.getAvatar());
            // Gender falls back to 0 when the SDK has no gender enum for the user.
            jo.put("gender", userInfo.getGenderEnum() != null ? userInfo.getGenderEnum().getValue() : 0);
            jo.put("custom", userInfo.getExtension());
        } catch (JSONException e) {
            // On a JSON error the partly filled object is still returned after the error is logged
            // and reported.
            LOG.e(tag, "userInfo:" + userInfo.toString(), e);
            BridgeUtils.sendError("NimUserService.userToJson", e.getMessage(), userInfo.getAccount());
        }

        return jo;
    }

    /**
     * 更新本人用户资料
     */
    public void updateMyInfo(
            final JSONObject argsJson, final CallbackContext callbackContext) {
        try {
            Map<UserInfoFieldEnum, Object> fields = new HashMap<UserInfoFieldEnum, Object>();

            // Only keys present in the request go into the map, so omitted fields are left out of
            // the update.
            if (argsJson.has("nick")) {
                String nick = argsJson.optString("nick");
                fields.put(UserInfoFieldEnum.Name, nick);
            }
            if (argsJson.has("avatar")) {
                String avatar = argsJson.optString("avatar");
                fields.put(UserInfoFieldEnum.AVATAR, avatar);
            }
            if (argsJson.has("gender")) {
                int gender = argsJson.optInt("gender");
                fields.put(UserInfoFieldEnum.GENDER, gender);
            }
            if (argsJson.has("custom")) {
                // getJSONObject throws if custom is not an object. The catch below then reports it
                // through BridgeUtils, and no update is sent.
                JSONObject customJson = argsJson.getJSONObject("custom");
                Map<String, Object> customMap = new HashMap<>();
                // Copies each custom key with its raw JSON value into a plain map for the EXTEND
                // field.
                for (Iterator<String> keys = customJson.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    customMap.put(key, customJson.opt(key));
                }
                fields.put(UserInfoFieldEnum.EXTEND, customMap);

            }


            NIMClient.getService(UserService.class).updateUserInfo(fields)
                .setCallback(new UpdateUserInfoCallback(this, callbackContext));
        } catch (Exception e) {
            LOG.e(tag, "更新本人用户资料出错", e);
            BridgeUtils.sendError("NimUserService.updateMyInfo", e.getMessage(), null);
        }
    }


}
