/*
 * Cancels the splash screen's ad countdown dialog when run, then clears the shared references to
 * it.
 */
package org.apache.cordova.splashscreen;

import org.apache.cordova.LOG;

class CloseAdCountdown
  implements Runnable
{
  final SplashScreen splash;
  
  CloseAdCountdown(SplashScreen splash)
  {
    this.splash = splash;
  }
  
  public void run()
  {
    LOG.d("SplashScreen", "close countdown dialog in splash");
    // A dialog that exists but is hidden is neither cancelled nor cleared.
    if ((this.splash.adCountdownDialog != null) && (this.splash.adCountdownDialog.isShowing()))
    {
      this.splash.adCountdownDialog.cancel();
      this.splash.adCountdownDialog.skipAd = null;
      this.splash.adCountdownDialog = null;
    }
  }
}
