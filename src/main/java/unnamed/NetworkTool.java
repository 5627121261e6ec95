/*
 * Performs a blocking HTTP GET and returns the response body as one string, logging the body and
 * any failure.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.cordova.LOG;

public class NetworkTool {

    private static String TAG = "NetworkTool";

    public static String httpGet(String url) throws Exception {
        String result = "";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            // The connect timeout and the read timeout are both 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.connect();
            InputStream is = conn.getInputStream();
            // The reader uses the platform default charset, and readLine drops line breaks, so a
            // body "a\nb" comes back as "ab".
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String s;
            while ((s = br.readLine()) != null) {
                result += s;
            }
            LOG.d(TAG, result);
            br.close();
            is.close();
            conn.disconnect();
        } catch (MalformedURLException e) {
            LOG.e(TAG, "get connect failed:", e);
        } catch (IOException e) {
            LOG.e(TAG, "get connect failed:", e);
        } catch (Exception e) {
            LOG.e(TAG, "get connect failed:", e);
        }
        // Every exception is caught above, so a failed request returns the empty string or the
        // lines read before the failure.
        return result;
    }


}
