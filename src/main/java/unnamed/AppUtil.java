/*
 * Reads localized strings, a channel name stored as a marker entry inside the installed package
 * file, and string values from the app's manifest meta-data, and registers the device with a push
 * service that uses a custom notification layout. initPush depends on getMetaValue for its key.
 * The other helpers stand alone and share only the log tag.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.galralix.jkly.R;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.cordova.LOG;

/*
 * 一些工具方法
 */
public class AppUtil {

    /**
     * Log tag used by every error this class writes.
     */
    private static String TAG = "kymh.Util";

    public static String formatString(Context context, int id, Object... arge) {
        String result = getStringRes(context, id);
        // When context is null the pattern is the literal "null", which has no format specifiers,
        // so the result is "null" whatever the arguments are.
        String ret = String.format(result, arge);
        return ret;
    }

    public static String getStringRes(Context context, int id) {
        if (context != null) {
            return context.getResources().getString(id);
        } else {
            // Returns the four-letter text "null" rather than a null reference, so callers can
            // format or show it without a null check.
            return "null";
        }
    }

    /**
     * 获取渠道名
     *
     * @param context
     * @return 如果没有获取成功，那么返回值为空
     */
    public static String getChannel(Context context) {
        String ret = null;
        // sourceDir is the path of the installed package file, which is a zip archive, so ZipFile
        // can open it below.
        String sourceDir = context.getApplicationInfo().sourceDir;
        String key = "META-INF/qychannel_";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);

            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                boolean tag = false;
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The key is matched anywhere in the entry name and then stripped out, so an entry
                // "META-INF/qychannel_abc" yields "abc". The loop stops at the first match, so
                // when there are several marker entries only the first in archive order counts.
                if (entryName.contains(key)) {
                    tag = true;
                    ret = entryName.replace(key, "").trim();
                }
                if (tag) {
                    break;
                }
            }
        } catch (IOException e) {
            LOG.e(TAG, "get Channel failed:", e);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    LOG.e(TAG, "close zip file failed:", e);
                }
            }
        }
        // A missing marker, a read error, or a marker with nothing after the key all end up as the
        // empty string, never null.
        if (ret == null || ret.length() <= 0) {
            ret = "";
        }
        return ret;
    }

    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        // Null is returned when either argument is null, when the package info cannot be found,
        // when there is no meta-data bundle, or when the key is absent.
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(TAG, "getMetaValue: ", e);
        }
        return apiKey;
    }

    //初始化推送
    public static void initPush(Context context) {
        // The key comes from the manifest meta-data entry "api_key". If that entry is missing,
        // null is passed on to startWork.
        String apiKey = getMetaValue(context, "api_key");
        // 以api_key方式登录推送服务
        PushManager.startWork(context.getApplicationContext(),
                0,
                apiKey);

        // Push: 设置消息通知样式
        String packageName = context.getApplicationContext().getPackageName();
        // The four resource ids give the layout and, inside it, the views for the large icon, the
        // title and the content text.
        CustomPushNotificationBuilder ab =
                new CustomPushNotificationBuilder(
                        R.layout.bpush_lapp_notification_layout,
                        R.id.bpush_lapp_notification_big_icon_imageview,
                        R.id.bpush_lapp_notification_title_textview,
                        R.id.bpush_lapp_notification_content_textview
                );
        // Auto-cancel removes the notification once it is tapped. The defaults add only vibration,
        // since the sound is set explicitly below.
        ab.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        ab.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
        // 设置通知小ICON
        ab.setStatusbarIcon(R.drawable.icon);
        // 设置通知大ICON
        ab.setLayoutDrawable(R.drawable.transparent_logo);
        ab.setNotificationSound(Uri.parse("android.resource://" + packageName + "/" + R.raw.newplaninfo).toString());
        // The builder is registered on the application context, the same context that startWork
        // received above.
        PushManager.setNotificationBuilder(context.getApplicationContext(), 1, ab);

    }


}
