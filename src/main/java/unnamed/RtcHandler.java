/*
 * Handler bound to the constructing thread's looper, holding its RtcHelper.
 */
package unnamed;

import android.os.Handler;

class RtcHandler extends Handler {
    final RtcHelper rtcHelper;

    RtcHandler(RtcHelper helper) {
        rtcHelper = helper;
    }
}
