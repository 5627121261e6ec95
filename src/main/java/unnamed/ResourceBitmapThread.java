/*
 * Decodes the activity's default avatar resource on a worker thread, stores it in userBitmap and
 * sends message code 0 to the state handler, the same signal the URL loader sends.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.os.Message;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoInActivity;

import org.apache.cordova.LOG;

public class ResourceBitmapThread extends Thread {
    final RTCVideoInActivity activity;

    public ResourceBitmapThread(RTCVideoInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            this.activity.userBitmap = BitmapFactory.decodeResource(this.activity.getResources(), RTCVideoInActivity.getDefaultAvatarRes());
            Message msg = new Message();
            msg.what = 0;
            RTCVideoInActivity.getStateHandler(this.activity).sendMessage(msg);
        } catch (Exception e) {
            LOG.e("InActivity", "XCRoundImageView:out:" + e);
        }
    }
}
