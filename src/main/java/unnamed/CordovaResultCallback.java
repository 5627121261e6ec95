/*
 * Reports an SDK result code to a Cordova callback. Code 200 becomes a success whose payload is
 * the number 200, and any other code becomes an error carrying that code; the exception argument
 * is not read.
 */
package unnamed;

import com.netease.nimlib.sdk.RequestCallbackWrapper;

import org.apache.cordova.CallbackContext;

class CordovaResultCallback extends RequestCallbackWrapper<Void> {


    final MessageService service;

    final CallbackContext callbackContext;

    CordovaResultCallback(MessageService service, CallbackContext callbackContext) {
        this.service = service;
        this.callbackContext = callbackContext;
    }

    @Override
    public void onResult(int code, Void result, Throwable exception) {
        if (code == 200) {
            callbackContext.success(code);
        } else {
            callbackContext.error(code);
        }
    }
}
