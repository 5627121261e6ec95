// Stand-in for LoonAndroid's FastHttpHander: a background GET answered to the target's @InjectHttp methods.
package com.android.pc.ioc.internet;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.pc.ioc.inject.InjectHttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FastHttpHander {

    public static void ajaxGet(String url, InternetConfig config, Object target) {
        ajaxGet(url, null, config, target);
    }

    public static void ajaxGet(String url, HashMap<String, String> params, InternetConfig config, Object target) {
        StringBuilder full = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                full.append(full.indexOf("?") < 0 ? '?' : '&').append(encode(e.getKey())).append('=')
                        .append(encode(e.getValue()));
            }
        }
        int key = config.getKey();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseEntity entity = get(full.toString());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        answer(target, key, entity);
                    }
                });
            }
        }).start();
    }

    private static ResponseEntity get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            String content = body.toString("UTF-8");
            Log.d("FastHttpHander", "GET " + url + ": " + code + " " + content);
            return new ResponseEntity(code / 100 == 2 && !content.isEmpty() ? 0 : 1, content);
        } catch (IOException e) {
            Log.w("FastHttpHander", "GET " + url + " failed", e);
            return new ResponseEntity(1, "");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void answer(Object target, int key, ResponseEntity entity) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                InjectHttp inject = m.getAnnotation(InjectHttp.class);
                if (inject == null) {
                    continue;
                }
                for (int k : inject.value()) {
                    if (k == key) {
                        try {
                            m.setAccessible(true);
                            m.invoke(target, entity);
                        } catch (ReflectiveOperationException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
