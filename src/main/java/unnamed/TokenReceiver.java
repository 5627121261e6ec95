/*
 * Listens for token broadcasts. When the what extra is 1004, it registers SIP through the
 * RtcHelper singleton using the token in the arg2 extra; other actions and codes are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.apache.cordova.LOG;

class TokenReceiver extends BroadcastReceiver {
   final RtcHelper manager;

   TokenReceiver(RtcHelper manager) {
      this.manager = manager;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals("com.galralix.jkly.get_token")) {
         int what = intent.getIntExtra("what", -1);
         switch(what) {
            case 1004:
               LOG.i("RTCHelper", "onReceive: MSG_GETTOKEN_SUCCESS");
               String token = intent.getStringExtra("arg2");
               // Registration goes through getInstance(), not through the manager field this
               // receiver holds.
               RtcHelper mgr = RtcHelper.getInstance();
               mgr.registerSip(token);
               break;
            default:
               break;
         }
      }
   }
}
