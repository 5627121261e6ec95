/*
 * Streams a URL into a local file and calls a progress callback each time the whole percentage
 * changes; the callback can stop the download by returning false. run uses it for the JS zip and
 * publishes each stage as a FileResultEntity on the default EventBus. download is static and is
 * also used by ShellUpdateHelper for the APK.
 */
package unnamed;

import com.android.pc.ioc.download.FileResultEntity;
import com.android.pc.ioc.event.EventBus;
import com.galralix.jkly.KYMH;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.LOG;

/**
 * Downloads the new JS version (jsUpdateDownUrl) to assets.zip in the operate folder. It reports
 * through FileResultEntity events: 1 at the start, 0 with the percent, then 3 (done) or 2 (failed).
 */
public class DownloadJsRunnable implements Runnable {
    private static final String TAG = "DownloadJsRunnable";
    private final KYMH activity;

    public DownloadJsRunnable(KYMH activity) {
        this.activity = activity;
    }

    /**
     * Gets the percent downloaded each time it grows; false stops the download.
     */
    interface Progress {
        boolean onProgress(int percent);
    }

    @Override
    public void run() {
        post(1, 0);
        // A failed or stopped download deletes this file, so no partial zip is left for unzipping.
        File zip = new File(activity.operateFolder + File.separator + "assets.zip");
        try {
            download(activity.jsUpdateDownUrl, zip, new Progress() {
                @Override
                public boolean onProgress(int percent) {
                    post(0, percent);
                    return true;
                }
            });
            post(3, 100);
        } catch (IOException e) {
            LOG.e(TAG, "download js failed, url:" + activity.jsUpdateDownUrl, e);
            zip.delete();
            post(2, 0);
        }
    }

    /**
     * Saves url into file. Throws when the server does not answer 200 or progress stops it.
     */
    static void download(String url, File file, Progress progress) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            // Any other status, such as 404, throws before the output file is opened, so the
            // target file is not created or changed here.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http status " + conn.getResponseCode());
            }
            // getContentLength gives -1 when the length is unknown; then every percent is 0 and
            // progress is reported only once.
            long total = conn.getContentLength();
            long done = 0;
            int lastPercent = -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    done += len;
                    // Example: total 2,000,000 and done 1,000,000 give 50; multiplying as long
                    // avoids int overflow on large files.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Only a changed percent triggers the callback, so 8 KB chunks within the same
                    // percent cause no call.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        if (!progress.onProgress(percent)) {
                            // Thrown inside the loop so the finally blocks close both streams and
                            // disconnect before the caller handles it.
                            throw new IOException("download stopped");
                        }
                    }
                }
            } finally {
                in.close();
                out.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static void post(int status, int progress) {
        FileResultEntity result = new FileResultEntity();
        result.setStatus(status);
        result.setProgress(progress);
        EventBus.getDefault().post(result);
    }
}
