/*
 * Background thread that opens the given URL, decodes the stream into the activity's shared bitmap
 * field, then sends message code 0 to the UI handler so ImageHandler shows it. Network and decode
 * exceptions are only logged. BitmapFactory.decodeStream returns null for data it cannot decode,
 * and that null is still stored and the message still sent.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.os.Message;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

import java.net.URL;

import org.apache.cordova.LOG;

public class UrlImageLoader extends Thread {
    final RTCVideoOutActivity activity;
    final URL url;

    public UrlImageLoader(RTCVideoOutActivity activity, URL url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            this.activity.bitmap = BitmapFactory.decodeStream(this.url.openStream());
            Message msg = new Message();
            msg.what = 0;
            RTCVideoOutActivity.getUiHandler(this.activity).sendMessage(msg);
        } catch (Exception e) {
            LOG.e("RTCVideoOutActivity", "XCRoundImageView:out:" + e);
        }
    }
}
