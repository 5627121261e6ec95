/*
 * Continues an attachment download. When the SDK reports code 200, it passes the message uuid, the
 * Android context and the Cordova callback to MessageService.saveAttachment, which then receives
 * the callback. Any other code is sent straight to JavaScript as an error.
 */
package unnamed;

import android.content.Context;

import com.netease.nimlib.sdk.RequestCallbackWrapper;

import org.apache.cordova.CallbackContext;

class DownloadAttachmentCallback extends RequestCallbackWrapper<Void> {

    final MessageService service;
    final String uuid;
    final Context context;
    final CallbackContext callbackContext;

    DownloadAttachmentCallback(MessageService service, String uuid,
                           Context context, CallbackContext callbackContext) {
        this.service = service;
        this.uuid = uuid;
        this.context = context;
        this.callbackContext = callbackContext;
    }

    @Override
    public void onResult(int code, Void result, Throwable exception) {
        if (code == 200) {
            service.saveAttachment(uuid, context, callbackContext);
        } else {
            callbackContext.error(code);
        }
    }
}
