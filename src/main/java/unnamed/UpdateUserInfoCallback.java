/*
 * Turns the result of a profile update into the Cordova reply. Code 200 becomes an empty success
 * and any other code becomes an error carrying that code; the service field and the exception are
 * not used.
 */
package unnamed;

import com.netease.nimlib.sdk.RequestCallbackWrapper;

import org.apache.cordova.CallbackContext;

class UpdateUserInfoCallback extends RequestCallbackWrapper<Void> {

    final NimUserService service;
    final CallbackContext callbackContext;

    UpdateUserInfoCallback(NimUserService service, CallbackContext callbackContext) {
        this.service = service;
        this.callbackContext = callbackContext;
    }

    @Override
    public void onResult(int code, Void result, Throwable exception) {
        if (code == 200) {
            this.callbackContext.success();
        } else {
            this.callbackContext.error(code);
        }
    }
}
