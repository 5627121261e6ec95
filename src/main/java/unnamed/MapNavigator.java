/*
 * Opens driving directions to a destination in an installed map app. navigate stores four
 * coordinate strings from the parameters, checks for the first map package and then the second,
 * and reports which one it chose to the Cordova callback. It then launches that app with an intent
 * URI. If neither is installed, it reports "JSMap" and still tries a URI with the first app's
 * scheme. Only the second app gets converted coordinates and a start point.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;

public class MapNavigator {

    private static final String TAG = MapNavigator.class.getSimpleName();
    /**
     * Filled by navigate from "current_lat", "current_lng", "hospital_lat" and "hospital_lng". The
     * start methods read these fields, so navigate must set them first.
     */
    private String currentLat = null;
    private String currentLng = null;
    private String hospitalLat = null;
    private String hospitalLng = null;

    public void navigate(Activity activity, CallbackContext callbackContext, Map<String, String> parameters, Activity cordovaActivity) {

        currentLat = parameters.get("current_lat");
        currentLng = parameters.get("current_lng");
        hospitalLat = parameters.get("hospital_lat");
        hospitalLng = parameters.get("hospital_lng");

        // The result is sent before the launch, so the page learns the chosen app even if starting
        // it then fails.
        if (isAppInstalled(activity, "com.baidu.BaiduMap")) {
            // 百度地图客户端
            PluginResult result = new PluginResult(PluginResult.Status.OK, "BaiDuMap");
            callbackContext.sendPluginResult(result);
            startBaiduMap(activity);
        } else {
            if (isAppInstalled(activity, "com.autonavi.minimap")) {
                // 高德地图客户端
                PluginResult result = new PluginResult(PluginResult.Status.OK, "GaoDeMap");
                callbackContext.sendPluginResult(result);
                startGaodeMap(activity);
            } else {
                PluginResult result = new PluginResult(PluginResult.Status.OK, "JSMap");
                callbackContext.sendPluginResult(result);
                LOG.e("GasStation", "没有安装百度或高德地图客户端");
                Intent intent = new Intent();
                // Missing keys are concatenated as the text "null". The src field carries the
                // calling app's package name.
                intent.setData(Uri.parse("baidumap://map/direction?" + "destination=latlng:" + hospitalLat + "," + hospitalLng + "|name:终点" + "&mode=driving" + "&src=" + cordovaActivity.getPackageName()));
                // The intent has no action or component and relies on the URI scheme alone. If
                // nothing handles it, the page already uses its own map.
                try {
                    cordovaActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LOG.e(TAG, "调起百度地图客户端失败：", e);
                }

            }
        }

    }

    /**
     * 根据包名判断app是否已经安装
     *
     * @param packageName 包名
     * @return true  已经安装 false  未安装
     */
    private boolean isAppInstalled(Activity activity, String packageName) {
        // The package manager is asked, since other apps' data directories are not visible.
        try {
            // Flags 0 asks only for basic package info. A missing package throws
            // NameNotFoundException, which becomes false.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 跳转百度地图客户端
     */
    private void startBaiduMap(Activity activity) {
        try {
            // parseUri reads the "#Intent;" fragment, whose scheme and package entries set the
            // data scheme and the target app of the resulting intent.
            Intent intentUrl = Intent.parseUri(
                    new StringBuffer()
                            .append("intent://map/direction?")

                                    //终点（需要从请求参数获取或传递过来）
                            .append("destination=latlng:" +
                                    hospitalLat + "," +
                                    hospitalLng + "|name:终点位置")

                                    //导航路线方式
                            .append("&mode=driving")

                                    //本App的包名或名称
                            .append("&src=" + "演示站|" + "示例应用" )
                            .append("#Intent;")

                                    //包名 百度地图
                            .append("scheme=bdapp;package=com.baidu.BaiduMap;end")
                            .toString(), 0);

            activity.startActivity(intentUrl);
        } catch (URISyntaxException e) {
            LOG.e(TAG, "调起百度地图客户端失败：", e);
        }

    }

    /**
     * 跳转高德地图客户端
     */
    private void startGaodeMap(Activity activity) {
        // 起点坐标转换为高德坐标
        Map<String, String> currentGdPoint = convertBd09ToGcj02(Double.parseDouble(currentLat), Double.parseDouble(currentLng));

        // 终点坐标转换为高德坐标
        Map<String, String> hospitalGdPoint = convertBd09ToGcj02(Double.parseDouble(hospitalLat), Double.parseDouble(hospitalLng));

        // Each converted point comes back as decimal strings under "gd_lat" and "gd_lon". The
        // parseDouble calls above need all four parameters to be numeric strings, or they throw
        // before any intent is built.
        String currentGdLat = currentGdPoint.get("gd_lat");
        String currentGdLon = currentGdPoint.get("gd_lon");

        String hospitalGdLat = hospitalGdPoint.get("gd_lat");
        String hospitalGdLon = hospitalGdPoint.get("gd_lon");

        try {
            Intent intentUrl = Intent.parseUri(
                    new StringBuffer()
                            .append("androidamap://route?")
                                    //本App的应用名称
                            .append("sourceApplication=" + "示例应用")
                                    //起点
                            .append("&slat=" + currentGdLat)
                            .append("&slon=" + currentGdLon)
                            .append("&sname=" + "当前位置")
                                    //终点（请求参数提供）
                            .append("&dlat=" + hospitalGdLat)
                            .append("&dlon=" + hospitalGdLon)
                            .append("&dname=" + "终点位置")
                            .append("&dev=0")
                                    //导航路线方式
                            .append("&m=0")
                            .append("&t=2").toString(), 0);

            // If the URI cannot be parsed, only a log entry is written, and the callback has
            // already received its result.
            activity.startActivity(intentUrl);

        } catch (URISyntaxException e) {
            LOG.e(TAG, "调起高德地图客户端失败：", e);
        }
    }

    /**
     * 百度坐标系(bd-09)  转  国测局坐标系（gcj-02 即高德、谷歌、腾讯）
     */
    public static Map<String, String> convertBd09ToGcj02(double bdLat, double bdLon) {
        // The point is shifted by fixed offsets, then its distance and angle are slightly adjusted
        // and turned back into latitude and longitude.
        final double X_PI = 52.35987755982988;
        double x = bdLon - 0.0065;
        double y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);

        Map<String, String> result = new HashMap<>();
        // String concatenation turns each double into its Double.toString text.
        result.put("gd_lat", gg_lat + "");
        result.put("gd_lon", gg_lng + "");
        return result;
    }

}
