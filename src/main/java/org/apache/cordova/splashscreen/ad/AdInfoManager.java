/*
 * Keeps the startup ad pushed by the server. saveAdInfo stores the JSON and, when the file is not
 * there yet, starts a background download of the image into the app's files/ad folder. It also
 * copies the display settings into a private SharedPreferences file named by a string resource.
 * When the ad is switched off or has no image URL, the preferences are cleared and only isShowAd =
 * 0 is kept. The download thread and the preference writer both read the adInfo field, so
 * saveAdInfo sets it before either runs.
 */
package org.apache.cordova.splashscreen.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galralix.jkly.R;

import java.io.File;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.LOG;
import org.json.JSONObject;

import unnamed.FileUtil;
import unnamed.ImageUtil;

/**
 * 服务器下发广告信息
 */

public class AdInfoManager {

    private final String TAG = "AdInfoManager";
    private Context mContext;
    String adImgPath;
    JSONObject adInfo;

    public AdInfoManager(Context context) {
        this.mContext = context;
        adImgPath = mContext.getFilesDir().getPath() + File.separator + "ad" +File.separator;
    }

    /**
     * 广告信息配置保存
     */
    public void saveAdInfo(JSONObject adInfo) {
        if (adInfo != null) {
            this.adInfo = adInfo;
            // Only an exact 1 shows the ad, and a missing key counts as 0.
            int isShowAd = adInfo.optInt("isShowStartupAd", 0);
            String imgUrl = adInfo.optString("imgUrl", "");
            if (isShowAd == 1 && !imgUrl.isEmpty()) {
                saveAdImg(imgUrl);
                saveAdInfo2Preferences();
            } else {
                clearAdInfo2Preferences();
            }
        }
    }

    /**
     * 下载广告图片
     *
     * @param imgUrl
     */
    private void saveAdImg(final String imgUrl) {
        if (imgUrl != null && !imgUrl.isEmpty()) {
            // The local file name comes from the URL, so an image already fetched under the same
            // name is not downloaded again.
            String imgName = FileUtil.getFileName(imgUrl);
            File adImgfile = new File(adImgPath + File.separator + imgName);
            if (!adImgfile.exists()) {
                new Thread(imgDownloadTask).start();
            }
        }
    }

    /**
     * Runs on its own thread and reads imgUrl from the adInfo field at run time, not from
     * saveAdImg's argument. A later saveAdInfo call made before it runs therefore changes which
     * image is fetched. Any exception is only logged.
     */
    Runnable imgDownloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (adInfo != null) {
                    String imgUrl = adInfo.optString("imgUrl", "");
                    URL url = new URL(imgUrl);
                    Bitmap bitmap = BitmapFactory.decodeStream(url.openStream());
                    String imgName = FileUtil.getFileName(imgUrl);
                    ImageUtil.saveBitmap(bitmap, adImgPath, imgName);
                    LOG.e(TAG, "startupAdInfo img download success");
                }
            } catch (Exception e) {
                LOG.e(TAG, "get adv img failed", e);
            }
        }
    };

    /**
     * 保存广告信息
     */
    private void saveAdInfo2Preferences() {
        if (adInfo != null) {
            String preferencesName = mContext.getString(R.string.AdInfoPreferences);
            SharedPreferences preferences = mContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // All earlier keys are dropped first, so values from a previous ad never carry over
            // into the new one.
            editor.clear();
            try {
                int isShowAd = adInfo.optInt("isShowStartupAd", 0);
                if (isShowAd != 1) {
                    editor.putInt("isShowAd", 0);
                } else {
                    String imgUrl = adInfo.optString("imgUrl", "");
                    String detailUrl = adInfo.optString("detailUrl", "");
                    String detailUrlArgs = adInfo.optString("detailUrlArgs", "");
                    int showDur = adInfo.optInt("showDur", 0);
                    int detailUrlType = adInfo.optInt("detailUrlType", 0);
                    String startTime = adInfo.optString("startTime", "");
                    String endTime = adInfo.optString("endTime", "");
                    editor.putInt("isShowAd", isShowAd);
                    editor.putString("detailUrl", detailUrl);
                    editor.putInt("detailUrlType", detailUrlType);
                    editor.putString("detailUrlArgs", detailUrlArgs);
                    editor.putString("imgName", FileUtil.getFileName(imgUrl));
                    editor.putInt("showDur", showDur);

                    // Times are parsed in the device's default time zone and stored as epoch
                    // milliseconds, and an empty time writes no key.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (!startTime.isEmpty()) {
                        Date dt = formatter.parse(startTime);
                        editor.putLong("startTime", dt == null ? 0 : dt.getTime());
                    }
                    if (!endTime.isEmpty()) {
                        Date dt = formatter.parse(endTime);
                        editor.putLong("endTime", dt == null ? 0 : dt.getTime());
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                // commit runs even after a ParseException, so the keys put before the bad time are
                // still saved. A bad startTime also skips endTime.
                editor.commit();
            }
        }
    }

    /**
     * 清除广告信息
     */
    private void clearAdInfo2Preferences() {
        String preferencesName = mContext.getString(R.string.AdInfoPreferences);
        SharedPreferences preferences = mContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.putInt("isShowAd", 0);
        editor.commit();
    }
}
