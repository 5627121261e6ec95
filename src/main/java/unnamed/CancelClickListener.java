/*
 * Handles a click on the cancel control of the outgoing video call screen. It reports a cancel
 * status to the plugin only if the call is not yet marked answered, then hangs up, stops the call
 * timer, records the final state in the activity and closes the screen.
 */
package unnamed;

import android.view.View;

import com.galralix.jkly.R;
import com.galralix.jkly.plugin.RTCPlugin.TyRtc;
import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

import org.apache.cordova.LOG;

public class CancelClickListener implements View.OnClickListener {
    final RTCVideoOutActivity activity;

    public CancelClickListener(RTCVideoOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // RtcConnectionListener marks the call answered on every disconnect, so cancelling after a
        // disconnect sends no second status.
        if (!RTCVideoOutActivity.isCallAnswered(this.activity)) {
            TyRtc.sendReceiveMessage("{\"status\":" + this.activity.getResources().getString(R.string.status_cancel) + "}", true);
        }
        LOG.v("RTCVideoOutActivity", "取消呼叫，结束视频通话");
        RtcHelper.getInstance().hangUp();
        if (RTCVideoOutActivity.getCallTimer(this.activity) != null) {
            RTCVideoOutActivity.getCallTimer(this.activity).stop();
            // The text is read after stop, so the activity keeps the final elapsed time shown by
            // the timer.
            RTCVideoOutActivity.setCalleeName(this.activity, RTCVideoOutActivity.getCallTimer(this.activity).getText().toString());
        }
        // The "CANCELED" marker sets this path apart from the "COMPLETED" marker that the hang-up
        // listener stores.
        RTCVideoOutActivity.setCallerName(this.activity, "CANCELED");
        RTCVideoOutActivity.stopRingtone(this.activity);
        this.activity.finish();
    }
}
