/*
 * Finishes a login started by LoginHelper.login and answers the JS caller once with the SDK's
 * result code. On success it first stores the requested account and the current time in
 * SessionContext.
 */
package unnamed;

import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;

/**
 * Records the account in SessionContext only on code 200, so a failed login leaves the previous state
 * untouched.
 */
class LoginCallback extends RequestCallbackWrapper<LoginInfo> {
    final LoginHelper owner;
    final String account;
    final CallbackContext callbackContext;

    LoginCallback(LoginHelper owner, String account, CallbackContext callbackContext) {
        this.owner = owner;
        this.account = account;
        this.callbackContext = callbackContext;
    }

    @Override
    public void onResult(int code, LoginInfo loginInfo, Throwable throwable) {
        LOG.i("test", "real login, code=" + code);
        if (code == 200) {
            SessionContext.setCurrentUserId(account);
            // This is the wall-clock time in milliseconds when the SDK reports success, not the
            // time the login was requested.
            SessionContext.setLastActiveTime(new Date().getTime());
            callbackContext.success(code);
        } else {
            // Every code other than 200 is sent to the error callback as a number. This holds even
            // when the SDK also supplies a throwable, which is not read.
            callbackContext.error(code);
        }
    }
}
