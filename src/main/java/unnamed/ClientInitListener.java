/*
 * Receives the RTC client's init result for RtcHelper. On result 0 it marks the helper
 * initialized, sets the codecs and reports success to the Cordova callback. On any other result it
 * releases and drops the client and reports an error.
 */
package unnamed;

import rtc.sdk.iface.ClientListener;

class ClientInitListener implements ClientListener {
     final RtcHelper owner;

    ClientInitListener(RtcHelper rtcHelper) {
        this.owner = rtcHelper;
    }


    @Override
    public void onInit(int result) {
        if (result == 0) {
            owner.initialized = true;

            owner.client.setAudioCodec(0);
            owner.client.setVideoCodec(1);
            owner.client.setVideoAttr(0);

            RtcHelper.callbackContext.success("RTCClient Init success");
        } else {
            owner.client.release();
            owner.client = null;
            owner.initialized = false;
            RtcHelper.callbackContext.error("RTCClient Init error");
        }
    }
}
