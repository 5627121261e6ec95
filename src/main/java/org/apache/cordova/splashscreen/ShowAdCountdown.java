/*
 * Builds and starts the startup-ad countdown dialog on the splash, which runs it on the UI thread.
 * The skip button, the countdown end and, for ads that have a detail target, a tap on the ad are
 * wired to listeners that close the splash through removeSplashScreen.
 */
package org.apache.cordova.splashscreen;

import com.galralix.jkly.R;

import org.apache.cordova.LOG;
import org.apache.cordova.splashscreen.ad.CountdownDialog;

class ShowAdCountdown
  implements Runnable
{
  final SplashScreen splash;
  
  ShowAdCountdown(SplashScreen splash)
  {
    this.splash = splash;
  }
  
  public void run()
  {
    // A dialog that is still showing is left alone, so a second run does not stack a new countdown
    // over it.
    if ((this.splash.adCountdownDialog == null) || (!this.splash.adCountdownDialog.isShowing()))
    {
      LOG.e("SplashScreen", "show countdown dialog, begin count down");
      this.splash.adCountdownDialog = new CountdownDialog(this.splash.webView.getContext(), R.style.Dialog);
      // The duration comes from the saved ad settings and defaults to 3 when none is stored.
      this.splash.adCountdownDialog.setAdShowDur(this.splash.adInfoPref.getInt("showDur", 3));
      this.splash.adCountdownDialog.skipAd.setOnClickListener(new AdSkipClickListener(this));
      // With detailUrlType 0 no tap listener is set, so tapping the ad does nothing.
      if (this.splash.adInfoPref.getInt("detailUrlType", 0) != 0) {
        this.splash.adCountdownDialog.onTouchOutsideListener(new AdTapListener(this));
      }
      // All listeners are attached before show and startCountdown, so no tick or finish goes
      // unheard.
      this.splash.adCountdownDialog.onCountdownFinish(new AdCountdownListener(this));
      this.splash.adCountdownDialog.show();
      this.splash.adCountdownDialog.startCountdown();
    }
  }
}
