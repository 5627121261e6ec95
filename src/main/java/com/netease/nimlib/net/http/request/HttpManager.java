/*
 * Runs URL requests on a background executor and delivers each result on the main thread. One
 * instance is created on demand, and init must run once with a context before send does anything,
 * since it builds the executor and the main-looper handler. Each send queues a request task that
 * performs the request and posts the response code and error to its callback.
 */
package com.netease.nimlib.net.http.request;

import android.content.Context;
import android.os.Handler;

import com.netease.nimlib.executor.PriorityExecutor;

import java.util.Map;

public final class HttpManager {
    private static HttpManager instance;
    private PriorityExecutor executor;
    private Handler handler;
    private boolean initialized = false;

    public interface ResponseCallback {
        void onError(int code, Throwable error);
    }

    private HttpManager() {
    }

    public static synchronized HttpManager getInstance() {
        synchronized (HttpManager.class) {
            if (instance == null) {
                instance = new HttpManager();
            }
            return instance;
        }
    }

    /**
     * Repeated calls are ignored once initialized, so the first context's main looper is the one
     * used.
     */
    public final void init(Context context) {
        if (!this.initialized) {
            this.executor = new PriorityExecutor("NIM_SDK_HTTP", new PriorityExecutor.PoolConfig(1, 2, true));
            this.handler = new Handler(context.getMainLooper());
            this.initialized = true;
        }
    }

    /**
     * Before init the request is silently dropped and the callback is never called.
     */
    public final void send(String url, ResponseCallback callback) {
        if (this.initialized) {
            this.executor.execute(new HttpRequest(url, callback));
        }
    }

    public final class HttpRequest implements Runnable {
        private String charset;
        ResponseCallback callback;
        private Map<String, String> headers;
        private boolean useCharset;
        private String url;

        public HttpRequest(String url, ResponseCallback callback) {
            this.url = url;
            this.headers = null;
            this.charset = null;
            this.callback = callback;
            this.useCharset = false;
        }

        @Override
        public final void run() {
            final HttpUtil.Response response;
            if (this.useCharset) {
                response = HttpUtil.request(this.url, this.headers, this.charset);
            } else {
                response = HttpUtil.request(this.url, this.headers);
            }
            // Deliver the result on the main thread.
            HttpManager.this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The callback is the only outcome channel: onError receives the code and
                    // error of every response, not just failures.
                    if (HttpRequest.this.callback != null) {
                        HttpRequest.this.callback.onError(response.code, response.error);
                    }
                }
            });
        }
    }
}
