/*
 * Loads the caller's avatar from a URL on a worker thread, stores it in the activity's userBitmap,
 * and sends message code 0, the code BitmapUpdateHandler acts on.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.os.Message;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoInActivity;

import java.io.InputStream;
import java.net.URL;

import org.apache.cordova.LOG;

/**
 * Fetches and decodes the avatar from url on a worker thread; the stream is closed once decoded.
 */
public class RemoteBitmapThread extends Thread {
    final URL url;
    final RTCVideoInActivity activity;

    public RemoteBitmapThread(RTCVideoInActivity activity, URL url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        try (InputStream in = this.url.openStream()) {
            // decodeStream returns null for data it cannot decode, and the message is still sent
            // in that case.
            this.activity.userBitmap = BitmapFactory.decodeStream(in);
            Message msg = new Message();
            msg.what = 0;
            RTCVideoInActivity.getStateHandler(this.activity).sendMessage(msg);
        } catch (Exception e) {
            LOG.e("InActivity", "XCRoundImageView:in:" + e);
        }
    }
}
