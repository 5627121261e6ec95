/*
 * Shows the bitmap that a loader thread stored in the activity's bitmap field in the avatar view
 * when it gets message code 0, and ignores other codes. The no-argument Handler constructor binds
 * to the creating thread's Looper, so this must be built on the main thread for the view update to
 * run there.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

public class ImageHandler extends Handler {
    final RTCVideoOutActivity activity;

    public ImageHandler(RTCVideoOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            RTCVideoOutActivity.getAvatarView().setImageBitmap(this.activity.bitmap);
        }
    }
}
