/*
 * Reports whether Wi-Fi or mobile data is connected. Before Lollipop it uses the per-type
 * NetworkInfo query, and from Lollipop on it scans all networks. isNetworkAvailable combines the
 * two checks.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import org.apache.cordova.LOG;

public class NetUtil {


    /**
     * 判断网络可用
     *
     * @return wifi或移动网络是否已连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // Wi-Fi is checked first, and the mobile check runs only when Wi-Fi is not connected.
        return isWifiConnected(context) || isMobileConnected(context);
    }

    /**
     * 判断wifi可用
     *
     * @return wifi是否已连接
     */
    public static boolean isWifiConnected(Context context) {
        boolean isConnected = false;
        // The system service is looked up through the application context. A null manager counts
        // as not connected.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Below Lollipop the per-type getNetworkInfo(int) query answers directly. Newer levels
            // go through isNetworkTypeConnected, which needs getAllNetworks from API 21.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                isConnected = ni != null && ni.isConnected();
            } else {
                isConnected = isNetworkTypeConnected(cm, ConnectivityManager.TYPE_WIFI);
            }
        }
        return isConnected;
    }

    /**
     * 判断mobile可用
     *
     * @param context
     * @return 移动网络是否已连接
     */
    public static boolean isMobileConnected(Context context) {
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Uses the same split by API level as the Wi-Fi check, with TYPE_MOBILE as the target.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                isConnected = ni != null && ni.isConnected();
            } else {
                isConnected = isNetworkTypeConnected(cm, ConnectivityManager.TYPE_MOBILE);
            }
        }
        return isConnected;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean isNetworkTypeConnected(ConnectivityManager cm, int targetNetworkType) {
        if (cm != null) {
            Network[] networks = cm.getAllNetworks();
            NetworkInfo networkInfo;
            try {
                for (Network network : networks) {
                    networkInfo = cm.getNetworkInfo(network);
                    if (networkInfo != null && networkInfo.getType() == targetNetworkType && networkInfo.isConnected()) {
                        return true;
                    }
                }
            } catch (NullPointerException e) {
                LOG.e("NetUtil", "get net info failed:", e);
            }

        }
        return false;
    }


}
