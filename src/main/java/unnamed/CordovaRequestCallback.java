/*
 * Adapts an SDK request callback with no result value to a Cordova callback context. Success
 * becomes an empty success reply, a failure becomes an error carrying the SDK code, and any
 * exception becomes error code 1000.
 */
package unnamed;

import com.netease.nimlib.sdk.RequestCallback;

import org.apache.cordova.CallbackContext;

class CordovaRequestCallback implements RequestCallback<Void> {

    final MessageService service;
    final CallbackContext callbackContext;

    CordovaRequestCallback(MessageService service, CallbackContext callbackContext) {
        this.service = service;
        this.callbackContext = callbackContext;
    }

    /**
     * 成功将结果通知Cordova
     */

    @Override
    public void onSuccess(Void o) {
        notifySuccess(o);
    }

    public void notifySuccess(Void o) {
        callbackContext.success();
    }

    /**
     * 失败情况下将结果通知Cordova
     */
    @Override
    public void onFailed(int code) {
        callbackContext.error(code);
    }

    /**
     * 捕获调用SDK函数可能产生的异常
     */
    @Override
    public void onException(Throwable e) {
        // The exception itself is dropped, so JavaScript only sees the fixed code 1000.
        callbackContext.error(1000);
    }

}
