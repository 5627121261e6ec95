/*
 * Sets the avatar view to the activity's userBitmap when a message with what 0 arrives; any other
 * code is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoInActivity;

public class BitmapUpdateHandler extends Handler {
    final RTCVideoInActivity activity;

    public BitmapUpdateHandler(RTCVideoInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            RTCVideoInActivity.getAvatarView().setImageBitmap(this.activity.userBitmap);
        }
    }
}
