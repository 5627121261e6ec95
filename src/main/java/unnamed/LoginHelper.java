/*
 * Turns JS option objects into calls on the SDK auth service and keeps SessionContext in step with
 * the session. A login result is stored by LoginCallback, and logout clears the same two
 * SessionContext values right away. Kicking another client reports its outcome only through
 * KickClientCallback.
 */
package unnamed;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * Thin wrapper over the SDK auth service that also keeps SessionContext in step with login and logout.
 */
public class LoginHelper {
    static String TAG = "nim-LoginHelper";

    /**
     * optString gives an empty string for any missing key, so the SDK receives empty values
     * instead of null. The account is handed to LoginCallback so that it is recorded only after a
     * 200 result.
     */
    public void login(JSONObject option, CallbackContext callbackContext) {
        String appKey = option.optString("appKey");
        String id = option.optString("account");
        String token = option.optString("token");
        LoginInfo info = new LoginInfo(id, token, appKey);
        NIMClient.getService(AuthService.class)
                .login(info)
                .setCallback(new LoginCallback(this, id, callbackContext));
    }

    public void logout() {
        NIMClient.getService(AuthService.class)
                .logout();
        // Session state is reset as soon as the SDK is asked to log out, without waiting for any
        // logout outcome.
        clearLoginInfo();
    }

    /**
     * Resets the two SessionContext values that LoginCallback sets on success, using null and zero
     * as the logged-out values.
     */
    public void clearLoginInfo(){
        SessionContext.setCurrentUserId(null);
        SessionContext.setLastActiveTime(0);

    }

    /**
     * Replies with the integer value of the SDK's current StatusCode. The model argument is not
     * read.
     */
    public void getLoginStatus(JSONObject model, CallbackContext callbackContext) {
        StatusCode status = NIMClient.getStatus();
        callbackContext.success(status.getValue());
    }

    public void kickOtherClient(OnlineClient client) {
        NIMClient.getService(AuthService.class)
                .kickOtherClient(client)
                .setCallback(new KickClientCallback(this, client));
    }
}
