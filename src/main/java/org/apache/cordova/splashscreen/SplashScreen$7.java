package org.apache.cordova.splashscreen;

import com.galralix.jkly.R;

import org.apache.cordova.LOG;
import org.apache.cordova.splashscreen.ad.CountdownDialog;

class SplashScreen$7
  implements Runnable
{
  final SplashScreen this$0;
  
  SplashScreen$7(SplashScreen paramSplashScreen)
  {
    this.this$0 = paramSplashScreen;
  }
  
  public void run()
  {
    // Builds a new dialog only when none exists or the current one is hidden, so repeated posts
    // never stack a second countdown over a visible one.
    if ((this.this$0.adCountdownDialog == null) || (!this.this$0.adCountdownDialog.isShowing()))
    {
      LOG.e("SplashScreen", "show countdown dialog, begin count down");
      this.this$0.adCountdownDialog = new CountdownDialog(this.this$0.webView.getContext(), R.style.Dialog);
      // Display duration comes from the stored ad info, falling back to 3 when "showDur" is
      // absent.
      this.this$0.adCountdownDialog.setAdShowDur(this.this$0.adInfoPref.getInt("showDur", 3));
      this.this$0.adCountdownDialog.skipAd.setOnClickListener(new SplashScreen$7$1(this));
      // Touch-outside handling is attached only when "detailUrlType" is nonzero; with the default
      // 0, outside taps get no listener.
      if (this.this$0.adInfoPref.getInt("detailUrlType", 0) != 0) {
        this.this$0.adCountdownDialog.onTouchOutsideListener(new SplashScreen$7$2(this));
      }
      this.this$0.adCountdownDialog.onCountdownFinish(new SplashScreen$7$3(this));
      // Shown before counting starts so the countdown runs on a visible dialog.
      this.this$0.adCountdownDialog.show();
      this.this$0.adCountdownDialog.startCountdown();
    }
  }
}
