package org.apache.cordova.splashscreen;

import android.view.View;

/**
 * Skip on the countdown: closes the ad and hides the splash.
 */
class SplashScreen$7$1
  implements View.OnClickListener
{
  final SplashScreen$7 this$1;

  SplashScreen$7$1(SplashScreen$7 paramSplashScreen$7)
  {
    this.this$1 = paramSplashScreen$7;
  }

  public void onClick(View paramView)
  {
    this.this$1.this$0.removeSplashScreen();
  }
}
