/*
 * Receives the RTC SDK's connection callbacks for an outgoing video call. It turns them into JSON
 * status messages sent through TyRtc.sendReceiveMessage, flag changes on RTCVideoOutActivity, and
 * view updates posted to the activity's handler rather than done inside the callback. onConnected
 * marks the call active. onDisconnected maps the code to a status and a status-text runnable, then
 * either ends the call or plays the ring-failed sound, and finally clears the active flag. onVideo
 * posts the setup of the video views.
 */
package unnamed;

import com.galralix.jkly.R;
import com.galralix.jkly.plugin.RTCPlugin.TyRtc;
import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

import org.apache.cordova.LOG;

import rtc.sdk.iface.ConnectionListener;

public class RtcConnectionListener implements ConnectionListener {
    final RTCVideoOutActivity activity;

    public RtcConnectionListener(RTCVideoOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onConnected() {
        // The status resource is placed into the JSON without quotes, so it must itself be a valid
        // JSON value, such as a number.
        TyRtc.sendReceiveMessage("{\"status\":" + this.activity.getResources().getString(R.string.status_sucess) + "}", true);
        // The speaker is forced on unless HeadsetStateReceiver has set the remote-video-ready flag
        // after a state 1 broadcast.
        if (!RTCVideoOutActivity.isRemoteVideoReady(this.activity)) {
            RTCVideoOutActivity.setSpeakerOn(this.activity, true);
        }
        // The flag is set here so a later onDisconnected ends the call instead of playing the
        // ring-failed sound.
        RTCVideoOutActivity.setCallActive(this.activity, true);
        this.activity.handler.post(new ConnectedRunnable(this));
    }

    @Override
    public void onNetStatus(int status, String description) {
    }

    @Override
    public void onDisconnected(int errorCode) {
        LOG.i("RTCVideoOutActivity", "onDisconnected: code" + errorCode);
        // Code 200 reports the complete status together with the timer text, and 603 reports the
        // refuse status. Every other code reports the timeout status, but each shows its own text:
        // 408 timeout, 487 cancelled, 480 offline, 486 busy, and anything else cannot connect.
        if (errorCode == 200) {
            TyRtc.sendReceiveMessage("{\"status\":" + this.activity.getResources().getString(R.string.status_complete) + ",\"timer\":\"" + RTCVideoOutActivity.getCallTimer(this.activity).getText().toString() + "\"}", true);
            // Each branch marks the call answered, so the cancel and hang-up buttons send no
            // second status afterwards.
            RTCVideoOutActivity.setCallAnswered(this.activity, true);
            this.activity.handler.post(new HangupTextRunnable(this));
        } else if (errorCode == 408) {
            TyRtc.sendReceiveMessage("{\"status\":" + this.activity.getResources().getString(R.string.status_timeout) + "}", true);
            RTCVideoOutActivity.setCallAnswered(this.activity, true);
            this.activity.handler.post(new TimeoutTextRunnable(this));
        } else if (errorCode == 487) {
            TyRtc.sendReceiveMessage("{\"status\":" + this.activity.getResources().getString(R.string.status_timeout) + "}", true);
            RTCVideoOutActivity.setCallAnswered(this.activity, true);
            this.activity.handler.post(new CancelTextRunnable(this));
        } else if (errorCode == 480) {
            TyRtc.sendReceiveMessage("{\"status\":" + this.activity.getResources().getString(R.string.status_timeout) + "}", true);
            RTCVideoOutActivity.setCallAnswered(this.activity, true);
            this.activity.handler.post(new OfflineTextRunnable(this));
        } else if (errorCode == 603) {
            TyRtc.sendReceiveMessage("{\"status\":" + this.activity.getResources().getString(R.string.status_refuse) + "}", true);
            RTCVideoOutActivity.setCallAnswered(this.activity, true);
            this.activity.handler.post(new RejectTextRunnable(this));
        } else if (errorCode == 486) {
            TyRtc.sendReceiveMessage("{\"status\":" + this.activity.getResources().getString(R.string.status_timeout) + "}", true);
            RTCVideoOutActivity.setCallAnswered(this.activity, true);
            this.activity.handler.post(new BusyTextRunnable(this));
        } else {
            TyRtc.sendReceiveMessage("{\"status\":" + this.activity.getResources().getString(R.string.status_timeout) + "}", true);
            RTCVideoOutActivity.setCallAnswered(this.activity, true);
            this.activity.handler.post(new UnreachableTextRunnable(this));
        }
        // Example: a 486 before onConnected finds the flag false and plays the ring-failed sound,
        // while a 200 after onConnected finds it true and calls endCall.
        if (RTCVideoOutActivity.isCallActive(this.activity)) {
            this.activity.endCall();
        } else {
            this.activity.handler.post(new RingFailedRunnable(this));
        }
        // Because the flag is cleared last, a repeated disconnect callback takes the ring-failed
        // branch rather than ending the call again.
        RTCVideoOutActivity.setCallActive(this.activity, false);
    }

    @Override
    public void onVideo() {
        LOG.i("RTCVideoOutActivity", "onVideo: show surface");
        this.activity.handler.post(new ShowVideoRunnable(this));
    }
}
