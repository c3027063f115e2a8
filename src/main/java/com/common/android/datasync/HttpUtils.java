/*
 * Runs the backup service's GET and PATCH calls one at a time on a single background thread, and
 * posts each response body, or null on failure, to the main thread. doGetAsyn and doPatchAsyn only
 * queue a task. request does the blocking I/O, and deliver hands the result to the CallBack.
 * Because one worker is shared, a slow or hanging call delays every call queued behind it.
 */
package com.common.android.datasync;

import android.os.Handler;
import android.os.Looper;

import com.common.android.ads.tools.TLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步 HTTP 请求(数据备份服务用)
 * - 请求在一个后台线程上按调用顺序依次执行，结果回调 onRequestComplete 一律投递到主线程
 * - result 为响应体；连接失败或 HTTP 状态码非 2xx 时为 null
 * - PATCH 以 POST 加请求头 "X-HTTP-Method-Override: PATCH" 发出(部分 HttpURLConnection 实现不支持 PATCH 方法)，
 *   备份服务须按 PATCH 处理
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * Applied separately to connecting and to each read, so it does not cap a call's total time.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * One static worker keeps calls in submission order and is never shut down. It is a daemon, so
     * it never holds the process open.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    public interface CallBack {
        void onRequestComplete(String result);
    }

    private HttpUtils() {
    }

    /**
     * Returns at once. With a null cb the request still runs, but its result is dropped.
     */
    public static void doGetAsyn(final String url, final CallBack cb) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                deliver(cb, request(url, "GET", null));
            }
        });
    }

    public static void doPatchAsyn(final String url, final String json, final CallBack cb) throws Exception {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The JSON goes out as the body of a POST that carries the method-override header.
                deliver(cb, request(url, "PATCH", json));
            }
        });
    }

    private static void deliver(final CallBack cb, final String result) {
        if (cb == null) {
            return;
        }
        // Results arrive in completion order, because the single worker finishes calls in turn and
        // the main looper runs posts in order.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onRequestComplete(result);
            }
        });
    }

    private static String request(String url, String method, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            if ("PATCH".equals(method)) {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            } else {
                conn.setRequestMethod(method);
            }
            // GET passes a null body, so only PATCH writes output and sets the JSON content type.
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The length counts UTF-8 bytes, not chars: a 10-char body with one "é" is 11
                // bytes. A wrong count makes the write fail.
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream os = conn.getOutputStream();
                try {
                    os.write(bytes);
                } finally {
                    os.close();
                }
            }
            // This sends the request if it is not sent yet. A non-2xx code, such as 404, returns
            // null without reading the body.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                TLog.e(TAG, method + " " + url + " failed, http " + code);
                return null;
            }
            InputStream is = conn.getInputStream();
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The whole body is gathered in memory in 4 KB chunks before it is decoded as
                // UTF-8.
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
                return new String(bos.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            TLog.e(TAG, method + " " + url + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early null returns and exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
