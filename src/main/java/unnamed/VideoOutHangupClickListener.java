/*
 * Handles a click on the hang-up control of the outgoing video call screen. It reports a complete
 * status with the timer's text unless the call is already marked answered, then hangs up, stops
 * the timer, stores its text and a "COMPLETED" marker in the activity, and closes the screen.
 */
package unnamed;

import android.view.View;

import com.galralix.jkly.R;
import com.galralix.jkly.plugin.RTCPlugin.TyRtc;
import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

import org.apache.cordova.LOG;

public class VideoOutHangupClickListener implements View.OnClickListener {
    final RTCVideoOutActivity activity;

    public VideoOutHangupClickListener(RTCVideoOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Every disconnect callback marks the call answered, so pressing hang-up after the other
        // side has ended the call sends no duplicate status.
        if (!RTCVideoOutActivity.isCallAnswered(this.activity)) {
            TyRtc.sendReceiveMessage("{\"status\":" + this.activity.getResources().getString(R.string.status_complete) + ",\"timer\":\"" + RTCVideoOutActivity.getCallTimer(this.activity).getText().toString() + "\"}", true);
        }
        LOG.v("RTCVideoOutActivity", "挂断呼叫，结束视频通话");
        RtcHelper.getInstance().hangUp();
        if (RTCVideoOutActivity.getCallTimer(this.activity) != null) {
            RTCVideoOutActivity.getCallTimer(this.activity).stop();
            // The text is read after stop, so the activity keeps the final elapsed time.
            RTCVideoOutActivity.setCalleeName(this.activity, RTCVideoOutActivity.getCallTimer(this.activity).getText().toString());
        }
        RTCVideoOutActivity.setCallerName(this.activity, "COMPLETED");
        RtcHelper.getInstance().hangUp();
        this.activity.finish();
    }
}
