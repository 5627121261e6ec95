/*
 * Shows a full-screen splash dialog when the plugin starts. It uses the saved startup-ad image
 * when the ad is switched on and inside its time window, and otherwise the drawable named by the
 * SplashScreen preference. A plain splash is hidden by autoHide after SplashScreenDelay. An ad is
 * handed to ShowAdCountdown, whose dialog and listeners share adCountdownDialog and adInfoPref
 * with this class and finish by calling removeSplashScreen. JS hide and show requests travel
 * through webView.postMessage back into onMessage. Dialog work runs on the UI thread.
 */
package org.apache.cordova.splashscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.pc.ioc.event.EventBus;
import com.galralix.jkly.R;
import com.galralix.jkly.model.EventBusMessage;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.splashscreen.ad.CountdownDialog;
import org.json.JSONArray;

import unnamed.ImageUtil;

/**
 * 启动页插件：显示启动图（或服务器下发的启动广告及其倒计时），按配置的时长自动隐藏，或由 js 的 hide/show 控制。
 * Every hide posts EventBusMessage.SPLASH_SCREEN.hide: KYMH takes it as the main UI being shown.
 */
public class SplashScreen extends CordovaPlugin {
    private static final String LOG_TAG = "SplashScreen";

    /**
     * Set by ShowAdCountdown and read by the ad listeners; null until an ad countdown has been
     * shown.
     */
    CountdownDialog adCountdownDialog;
    /**
     * The startup-ad settings (isShowAd, startTime, endTime, imgName, showDur and the detail
     * fields), loaded once in pluginInitialize.
     */
    SharedPreferences adInfoPref;
    private Dialog splashDialog;
    /**
     * Bound to the main looper, so autoHide runs on the UI thread.
     */
    private final Handler autoHideHandler = new Handler(Looper.getMainLooper());
    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            removeSplashScreen();
        }
    };

    @Override
    protected void pluginInitialize() {
        Context context = cordova.getActivity();
        // The preferences must be loaded before showSplashScreen, because loadAdImage reads them.
        adInfoPref = context.getSharedPreferences(context.getString(R.string.AdInfoPreferences), Context.MODE_PRIVATE);
        // The first splash hides itself after the delay unless AutoHideSplashScreen is false; a
        // splash shown later from onMessage never does.
        showSplashScreen(preferences.getBoolean("AutoHideSplashScreen", true));
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if ("hide".equals(action)) {
            // Instead of acting directly, the request is posted as a splashscreen message; Cordova
            // delivers it to each plugin's onMessage, this one included.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.postMessage("splashscreen", "hide");
                }
            });
        } else if ("show".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.postMessage("splashscreen", "show");
                }
            });
        } else {
            // Any other action is reported to Cordova as unknown, and the callback is left
            // untouched.
            return false;
        }
        // Success is reported as soon as the message is queued, before the splash has actually
        // changed.
        callbackContext.success();
        return true;
    }

    @Override
    public Object onMessage(String id, Object data) {
        if ("splashscreen".equals(id)) {
            // Any data other than "hide" shows the splash, without an automatic hide.
            if ("hide".equals(data.toString())) {
                removeSplashScreen();
            } else {
                showSplashScreen(false);
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Closes the dialogs without posting the hide event.
        closeSplash();
    }

    /**
     * 关闭广告倒计时和启动页，并通知启动页已隐藏（即使启动页没有显示）
     */
    void removeSplashScreen() {
        // Posted to the UI thread because the countdown listeners and the delayed autoHide may
        // call it from elsewhere.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeSplash();
                LOG.d(LOG_TAG, "splash screen hidden");
                // Posted after every close, even when no splash was showing.
                EventBus.getDefault().post(EventBusMessage.SPLASH_SCREEN.hide);
            }
        });
    }

    private void closeSplash() {
        // The pending auto-hide is removed first, so it cannot fire after a close and post a
        // second hide event.
        autoHideHandler.removeCallbacks(autoHide);
        if (adCountdownDialog != null) {
            // The countdown is cancelled before its dialog is closed, so no tick or finish arrives
            // afterwards.
            adCountdownDialog.cancelCountdown();
        }
        new CloseAdCountdown(this).run();
        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next showSplashScreen builds a
        // fresh one.
        splashDialog = null;
    }

    /**
     * 显示启动页：有效期内且图片已下载的启动广告优先，否则为配置的启动图。广告由倒计时结束隐藏。
     */
    private void showSplashScreen(final boolean hideAfterDelay) {
        // In milliseconds, with a default of 3000: a plain splash with auto-hide closes about 3 s
        // after it appears.
        final int delay = preferences.getInteger("SplashScreenDelay", 3000);
        final int drawableId = cordova.getActivity().getResources().getIdentifier(
                preferences.getString("SplashScreen", "screen"), "drawable", cordova.getActivity().getPackageName());
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No splash is shown for a finishing activity, and none is shown over one that is
                // already visible.
                if (cordova.getActivity().isFinishing() || (splashDialog != null && splashDialog.isShowing())) {
                    return;
                }
                Context context = webView.getContext();
                ImageView splashImageView = new ImageView(context);
                splashImageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                splashImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Bitmap adImage = loadAdImage();
                if (adImage != null) {
                    splashImageView.setImageBitmap(adImage);
                } else {
                    splashImageView.setImageResource(drawableId);
                }
                splashDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                // The dialog copies the activity's fullscreen flag, so the splash does not bring
                // the status bar back.
                if ((cordova.getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                        == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                    splashDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                splashDialog.setContentView(splashImageView);
                // Back cannot dismiss it; only removeSplashScreen or onDestroy close it.
                splashDialog.setCancelable(false);
                splashDialog.show();
                // An ad is closed by its own countdown, so no auto-hide is scheduled, whatever
                // hideAfterDelay says.
                if (adImage != null) {
                    new ShowAdCountdown(SplashScreen.this).run();
                } else if (hideAfterDelay) {
                    autoHideHandler.postDelayed(autoHide, delay);
                }
            }
        });
    }

    /**
     * 已保存的启动广告图片；广告关闭、不在有效期内或图片不存在时为 null
     */
    private Bitmap loadAdImage() {
        long now = System.currentTimeMillis();
        // The ad must be switched on (isShowAd 1), and now must lie within startTime to endTime,
        // inclusive. Example: start 1000, end 5000 and now 3000 pass, while now 6000 returns null.
        // With no times stored, endTime is 0, so any current time fails.
        if (adInfoPref.getInt("isShowAd", 0) != 1 || now < adInfoPref.getLong("startTime", 0)
                || now > adInfoPref.getLong("endTime", 0)) {
            return null;
        }
        // The image is read from files/ad/imgName in the app's private storage.
        return ImageUtil.loadBitmap(cordova.getActivity().getFilesDir() + File.separator + "ad" + File.separator
                + adInfoPref.getString("imgName", ""));
    }
}
