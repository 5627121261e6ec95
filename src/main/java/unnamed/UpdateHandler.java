/*
 * Maps message codes to KYMH update methods and runs them on the main looper, so any thread can
 * trigger this UI work by sending a message with the matching what. Code 10 expects the error text
 * as a String in obj; unknown codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galralix.jkly.KYMH;

/**
 * Runs the update steps of KYMH on the main thread, whichever thread sends the message.
 */
public class UpdateHandler extends Handler {
    private final KYMH activity;

    public UpdateHandler(KYMH activity) {
        // Binding to the main looper, not the creating thread's looper, lets this be built on any
        // thread and still run on the main thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 9:
                activity.applyNewJsVersion2Webview();
                break;
            case 10:
                activity.error2UpdateNewJsVersion((String) msg.obj);
                break;
            case 12:
                activity.refreshLoadingView();
                break;
            case 13:
                activity.showLoadingView();
                break;
            case 14:
                activity.dismissLoadingDialog();
                break;
            case 16:
                // 重加载webview超时
                activity.checkReloadWebviewError();
                break;
            default:
                break;
        }
    }
}
