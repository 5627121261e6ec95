package org.apache.cordova.splashscreen;

import android.view.View;

/**
 * Skip on the countdown: closes the ad and hides the splash.
 */
class AdSkipClickListener
  implements View.OnClickListener
{
  final ShowAdCountdown showAdCountdown;

  AdSkipClickListener(ShowAdCountdown showAdCountdown)
  {
    this.showAdCountdown = showAdCountdown;
  }

  public void onClick(View view)
  {
    // Same path as the countdown's end, including the hide event.
    this.showAdCountdown.splash.removeSplashScreen();
  }
}
