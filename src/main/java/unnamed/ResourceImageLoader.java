/*
 * Background thread that decodes the activity's default avatar resource into the activity's shared
 * bitmap field, then sends message code 0 to the UI handler so ImageHandler shows it. The bitmap
 * is stored before the message goes out, so the handler reads the new image. Any exception is only
 * logged, and in that case no message is sent.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.os.Message;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

import org.apache.cordova.LOG;

public class ResourceImageLoader extends Thread {
    final RTCVideoOutActivity activity;

    public ResourceImageLoader(RTCVideoOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            this.activity.bitmap = BitmapFactory.decodeResource(this.activity.getResources(), RTCVideoOutActivity.getDefaultAvatarRes());
            Message msg = new Message();
            msg.what = 0;
            RTCVideoOutActivity.getUiHandler(this.activity).sendMessage(msg);
        } catch (Exception e) {
            LOG.e("RTCVideoOutActivity", "XCRoundImageView:out:" + e);
        }
    }
}
