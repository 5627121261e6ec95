// Stand-in for LoonAndroid's FileLoaderManager: a one-thread download posting FileResultEntity events.
package com.android.pc.ioc.download;

import android.util.Log;

import com.android.pc.ioc.event.EventBus;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileLoaderManager {

    public static void download(String url, String path, int threads) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(1, 0);
                try {
                    URLConnection conn = new URL(url).openConnection();
                    long size = conn.getContentLength();
                    long read = 0;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; read += n) {
                            out.write(buf, 0, n);
                            post(0, size > 0 ? (int) ((read + n) * 100 / size) : 0);
                        }
                    }
                    post(3, 100);
                } catch (Exception e) {
                    Log.w("FileLoaderManager", "download " + url + " failed", e);
                    post(2, 0);
                }
            }
        }).start();
    }

    private static void post(int status, int progress) {
        FileResultEntity result = new FileResultEntity();
        result.setStatus(status);
        result.setProgress(progress);
        EventBus.getDefault().post(result);
    }
}
