package org.apache.cordova.splashscreen;

import org.apache.cordova.LOG;
import org.apache.cordova.splashscreen.ad.AdUtils;
import org.apache.cordova.splashscreen.ad.CountdownDialog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tap on the ad: records the click, hands the ad's detail to the page, closes the ad and hides
 * the splash.
 */
class AdTapListener
  implements CountdownDialog.onTouchOutside
{
  final ShowAdCountdown showAdCountdown;

  AdTapListener(ShowAdCountdown showAdCountdown)
  {
    this.showAdCountdown = showAdCountdown;
  }

  public void onTouch()
  {
    SplashScreen splash = this.showAdCountdown.splash;
    // Recording runs on its own thread, so the tap is not held up by it.
    new AdClickRecordThread(splash).start();
    try
    {
      JSONObject detail = new JSONObject();
      // Missing keys fall back to "" or 0, so the page always gets all three fields.
      detail.put("detailUrl", splash.adInfoPref.getString("detailUrl", ""));
      detail.put("detailUrlArgs", splash.adInfoPref.getString("detailUrlArgs", ""));
      detail.put("detailUrlType", splash.adInfoPref.getInt("detailUrlType", 0));
      AdUtils.callBackJS(detail, "clickStartupAd");
    }
    catch (JSONException e)
    {
      LOG.e("SplashScreen", "startup ad detail to js failed", e);
    }
    // Runs even when building the detail fails, so the ad still closes.
    splash.removeSplashScreen();
  }
}
