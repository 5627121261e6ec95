package org.apache.cordova.splashscreen;

import org.apache.cordova.splashscreen.ad.CountdownDialog;

/**
 * The ad's countdown: each tick shows the seconds left on the skip label; the end closes the ad
 * and hides the splash.
 */
class SplashScreen$7$3
  implements CountdownDialog.CountdownFinish
{
  final SplashScreen$7 this$1;

  SplashScreen$7$3(SplashScreen$7 paramSplashScreen$7)
  {
    this.this$1 = paramSplashScreen$7;
  }

  public void onFinish()
  {
    this.this$1.this$0.removeSplashScreen();
  }

  public void onTick(long paramLong)
  {
    CountdownDialog dialog = this.this$1.this$0.adCountdownDialog;
    if ((dialog != null) && (dialog.skipAd != null)) {
      dialog.skipAd.setText("跳过 " + paramLong / 1000L);
    }
  }
}
