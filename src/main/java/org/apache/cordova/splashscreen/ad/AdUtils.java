/*
 * Two static helpers for the splash ad. One runs a JavaScript function on the app's shared WebView
 * with a JSON argument. The other reports a single page/element operation to the server with an
 * HTTP GET whose reply is judged only by being null or empty.
 */
package org.apache.cordova.splashscreen.ad;

import android.content.Context;

import com.galralix.jkly.KYMH;
import com.galralix.jkly.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.NetworkTool;

/**
 * 广告工具类
 */

public class AdUtils {

    public static String TAG = "splashscreen_AdUtils";

    /**
     * 回调 js 函数
     */
    public static void callBackJS(JSONObject retJson, String callBackFn) {
        // The JSON text is inlined as a literal argument: callBackFn done with {"a":1} loads
        // javascript:jsInterface.done({"a":1}). WebView calls must come from the UI thread.
        String javascriptStr = "javascript:jsInterface." + callBackFn + "(" + retJson + ")";
        KYMH.mWebView.loadUrl(javascriptStr);
    }

    /**
     * 上报监控数据
     */
    public static void recordOperationMonitor(Context context, String pageCode, String elementCode) {

        // 操作行为监控数据持久化服务器地址
        String operationRecordUrl = context.getString(R.string.ServerUrl) +
                context.getString(R.string.operationRecordUrl);

        String recordTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(
                new Date(System.currentTimeMillis()));

        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("PAGE_CODE", pageCode);
            // String.valueOf turns a null code into the text "null" rather than dropping the key.
            jsonItem.put("ELEMENT_CODE", String.valueOf(elementCode));
            jsonItem.put("OPERATE_TIME", recordTime);
            jsonArray.put(0, jsonItem);
            // The parameter starts with '&', so the joined resource URL must already carry a
            // query. The one-item record array is URL-encoded as UTF-8.
            operationRecordUrl += "&monitorRecords=" + URLEncoder.encode(jsonArray.toString(), "UTF-8");
            String message = NetworkTool.httpGet(operationRecordUrl);
            if (message == null || message.length() == 0) {
                LOG.d(TAG, "save operation record fail" + operationRecordUrl);
            } else {
                LOG.d(TAG, "save operation record success, message: " + message);
            }
        } catch (Exception e) {
            LOG.e(TAG, "save operation record fail" + operationRecordUrl, e);
        }

    }
}
