package org.apache.cordova.splashscreen;

import org.apache.cordova.splashscreen.ad.AdUtils;

class SplashScreen$9
  extends Thread
{
  final SplashScreen this$0;
  
  SplashScreen$9(SplashScreen paramSplashScreen)
  {
    this.this$0 = paramSplashScreen;
  }
  
  /**
   * Runs on its own thread so recording the ad click stays off the caller's thread.
   */
  public void run()
  {
    AdUtils.recordOperationMonitor(this.this$0.cordova.getActivity(), "startupPage", "clickStartupAd");
  }
}
