package org.apache.cordova.splashscreen;

import org.apache.cordova.LOG;

class SplashScreen$8
  implements Runnable
{
  final SplashScreen this$0;
  
  SplashScreen$8(SplashScreen paramSplashScreen)
  {
    this.this$0 = paramSplashScreen;
  }
  
  public void run()
  {
    LOG.d("SplashScreen", "close countdown dialog in splash");
    // Does nothing when the dialog is absent or already hidden, so repeated calls are harmless.
    if ((this.this$0.adCountdownDialog != null) && (this.this$0.adCountdownDialog.isShowing()))
    {
      this.this$0.adCountdownDialog.cancel();
      this.this$0.adCountdownDialog.skipAd = null;
      // Clearing the field lets the next show request build a fresh dialog.
      this.this$0.adCountdownDialog = null;
    }
  }
}
