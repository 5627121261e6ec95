/*
 * Handles the accept tap on an incoming video call. It stops the ring, starts the activity's
 * call-duration chronometer at zero, accepts the call as audio-video through the shared RtcHelper,
 * and records COMPLETED as the remote id.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;

import com.galralix.jkly.R;
import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoInActivity;

import rtc.sdk.common.RtcConst;

public class AcceptClickListener implements View.OnClickListener {
    final RTCVideoInActivity activity;

    public AcceptClickListener(RTCVideoInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RTCVideoInActivity.stopRingtoneStatic(this.activity);
        Chronometer timer = (Chronometer) this.activity.findViewById(R.id.chronometer_in);
        // The timer is stored on the activity first, because the next three lines read it back
        // through the getter; the hang-up listener later stops it through the same getter.
        RTCVideoInActivity.setDurationTimer(this.activity, timer);
        RTCVideoInActivity.getDurationTimer(this.activity).setBase(SystemClock.elapsedRealtime());
        RTCVideoInActivity.getDurationTimer(this.activity).setVisibility(View.VISIBLE);
        RTCVideoInActivity.getDurationTimer(this.activity).start();
        RtcHelper.getInstance().acceptCall(RtcConst.CallType_A_V);
        RTCVideoInActivity.setRemoteId(this.activity, "COMPLETED");
    }
}
