/*
 * Relays call connection events as in-call broadcasts and keeps the helper's speaker and
 * connection state in step with them. RtcHelper's shared application context sends every
 * broadcast, and InCallStateReceiver turns codes 2 and 3 into hang-up and video building.
 */
package unnamed;

import android.content.Intent;

import rtc.sdk.iface.ConnectionListener;

/**
 * Turns connection events into "com.galralix.jkly.incall" broadcasts whose "mCListener" extra codes
 * the state: 0 connecting, 1 connected, 2 disconnected, 3 video.
 */
class CallConnectionListener implements ConnectionListener {
   final RtcHelper helper;

   CallConnectionListener(RtcHelper helper) {
      this.helper = helper;
   }

   @Override
   public void onNetStatus(int status, String message) {
   }

   @Override
   public void onConnecting() {
      // The speaker is turned on before the ring starts. The ring is posted to the helper's
      // handler instead of being played inside this callback.
      this.helper.setSpeakerEnabled(true);
      this.helper.handler.post(new RingStartRunnable(this));
      Intent inCallIntent = new Intent("com.galralix.jkly.incall");
      inCallIntent.putExtra("mCListener", 0);
      RtcHelper.appContext.sendBroadcast(inCallIntent);
   }

   @Override
   public void onConnected() {
      // The speaker is turned on here as well as on connecting.
      this.helper.setSpeakerEnabled(true);
      Intent inCallIntent = new Intent("com.galralix.jkly.incall");
      inCallIntent.putExtra("mCListener", 1);
      RtcHelper.appContext.sendBroadcast(inCallIntent);
   }

   @Override
   public void onDisconnected(int reason) {
      Intent inCallIntent = new Intent("com.galralix.jkly.incall");
      inCallIntent.putExtra("mCListener", 2);
      RtcHelper.appContext.sendBroadcast(inCallIntent);
      // The helper's connection field is cleared only after the disconnect broadcast has been
      // sent.
      this.helper.callConnection = null;
   }

   @Override
   public void onVideo() {
      Intent inCallIntent = new Intent("com.galralix.jkly.incall");
      inCallIntent.putExtra("mCListener", 3);
      RtcHelper.appContext.sendBroadcast(inCallIntent);
   }
}
