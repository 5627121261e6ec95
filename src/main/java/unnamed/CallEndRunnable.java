/*
 * Ends the call for a given status code. Every case of the switch, including 200 and unlisted
 * codes, only breaks, so for any code the call is hung up through RtcHelper and the activity is
 * then finished.
 */
package unnamed;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoInActivity;

public class CallEndRunnable implements Runnable {
    final RTCVideoInActivity activity;
    final int statusCode;

    public CallEndRunnable(RTCVideoInActivity activity, int statusCode) {
        this.activity = activity;
        this.statusCode = statusCode;
    }

    @Override
    public void run() {
        switch (this.statusCode) {
            case 200:
                break;
            case 408:
                break;
            case 480:
                break;
            case 486:
                break;
            case 487:
                break;
            case 603:
            default:
                break;
        }
        RtcHelper.getInstance().hangUp();
        this.activity.finish();
    }
}
