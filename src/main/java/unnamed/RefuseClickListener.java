/*
 * Refuses an incoming video call on tap. It stops the ring, shows a refusal message in the tips
 * view, hangs up, records REFUSED as the remote id, sets the activity's connected flag and
 * finishes the activity.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.galralix.jkly.R;
import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoInActivity;

import org.apache.cordova.LOG;

public class RefuseClickListener implements View.OnClickListener {
    final RTCVideoInActivity activity;

    public RefuseClickListener(RTCVideoInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RTCVideoInActivity.stopRingtoneStatic(this.activity);
        LOG.v("InActivity", "拒绝接听了。。");
        // The tips view is looked up and stored on the activity before its text is set through the
        // getter.
        RTCVideoInActivity.setStatusView(this.activity, (TextView) this.activity.findViewById(R.id.intips));
        RTCVideoInActivity.getStatusView(this.activity).setText("你已拒绝对方的视频会诊");
        RtcHelper.getInstance().hangUp();
        RTCVideoInActivity.setRemoteId(this.activity, "REFUSED");
        this.activity.connectedFlag = true;
        this.activity.finish();
    }
}
