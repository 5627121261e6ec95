/*
 * Records a startup-ad click through AdUtils on a separate thread, using the splash screen's
 * Cordova activity.
 */
package org.apache.cordova.splashscreen;

import org.apache.cordova.splashscreen.ad.AdUtils;

class AdClickRecordThread
  extends Thread
{
  final SplashScreen splash;
  
  AdClickRecordThread(SplashScreen splash)
  {
    this.splash = splash;
  }
  
  public void run()
  {
    AdUtils.recordOperationMonitor(this.splash.cordova.getActivity(), "startupPage", "clickStartupAd");
  }
}
