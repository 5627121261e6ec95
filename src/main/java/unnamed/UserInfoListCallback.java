/*
 * Answers a server user fetch. On code 200 each returned NimUserInfo is converted with the owning
 * NimUserService.userToJson, and the array is sent as success; other codes become an error with
 * that code.
 */
package unnamed;

import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

class UserInfoListCallback extends RequestCallbackWrapper<List<NimUserInfo>> {
    final NimUserService service;
    final CallbackContext callbackContext;

    UserInfoListCallback(NimUserService service, CallbackContext callbackContext) {
        this.service = service;
        this.callbackContext = callbackContext;
    }

    @Override
    public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
        if (code == 200) {
            JSONArray users = new JSONArray();
            // A null or empty result still succeeds, with an empty array.
            if (result != null && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    users.put(service.userToJson(result.get(i)));
                }
            }
            this.callbackContext.success(users);
        } else {
            this.callbackContext.error(code);
        }
    }
}
