package org.apache.cordova.splashscreen;

import org.apache.cordova.splashscreen.ad.CountdownDialog;

/**
 * The ad's countdown: each tick shows the seconds left on the skip label; the end closes the ad
 * and hides the splash.
 */
class AdCountdownListener
  implements CountdownDialog.CountdownFinish
{
  final ShowAdCountdown showAdCountdown;

  AdCountdownListener(ShowAdCountdown showAdCountdown)
  {
    this.showAdCountdown = showAdCountdown;
  }

  /**
   * The end goes through removeSplashScreen, which also posts the hide event.
   */
  public void onFinish()
  {
    this.showAdCountdown.splash.removeSplashScreen();
  }

  public void onTick(long millisUntilFinished)
  {
    CountdownDialog dialog = this.showAdCountdown.splash.adCountdownDialog;
    if ((dialog != null) && (dialog.skipAd != null)) {
      // Whole seconds, rounded down: 2999 ms left shows "跳过 2".
      dialog.skipAd.setText("跳过 " + millisUntilFinished / 1000L);
    }
  }
}
