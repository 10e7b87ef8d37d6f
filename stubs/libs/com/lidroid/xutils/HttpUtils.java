/*
 * Stand-in in stubs/ for xUtils 2 (com.lidroid.xutils), which no registry serves.
 * Does the request for real: java.net.HttpURLConnection (so JVM proxy settings apply)
 * on a small worker pool, body parameters form-encoded in UTF-8 (appended to the query
 * for GET), non-ASCII in the URL percent-encoded as UTF-8, the answer read as UTF-8.
 * onStart runs on the caller's thread; onSuccess / onFailure are always posted to the
 * main looper, never called inline.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Each send makes one attempt and keeps no response cache, unlike xUtils 2, whose HttpUtils
 * retries a failed request and can answer a GET from its in-memory cache.
 */
public class HttpUtils {

    private static final int TIMEOUT = 15 * 1000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils #" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        // onStart is called inline, before the request is queued. xUtils 2 instead reports it from
        // its background task to the main thread.
        callBack.onStart();
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                HttpException error = null;
                try {
                    body = request(method, url, params);
                } catch (HttpException e) {
                    error = e;
                } catch (Exception e) { // IOException, or a URL the JDK refuses
                    error = new HttpException(e.toString(), e);
                }
                final String result = body;
                final HttpException failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callBack.onSuccess(new ResponseInfo<String>(result));
                        } else {
                            callBack.onFailure(failure, failure.getMessage());
                        }
                    }
                });
            }
        });
    }

    private static String request(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws IOException, HttpException {
        String form = params == null ? "" : params.toFormEncoded();
        String target = encodeUrl(url);
        boolean post = method == HttpRequest.HttpMethod.POST;
        if (!post && form.length() > 0) {
            target += (target.indexOf('?') < 0 ? "?" : "&") + form;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                byte[] bytes = form.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            if (status >= 300) {
                throw new HttpException("HTTP " + status + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
                return new String(buf.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Percent-encodes (as UTF-8) what may not stand raw in a URL: non-ASCII, spaces and
     * control characters, "<>\^`{|} and a '%' that does not start a %xx escape.
     * ASCII reserved characters and existing %xx escapes are left as they are.
     */
    static String encodeUrl(String url) {
        StringBuilder sb = new StringBuilder(url.length() + 16);
        int i = 0;
        while (i < url.length()) {
            int cp = url.codePointAt(i);
            int len = Character.charCount(cp);
            boolean raw;
            if (cp == '%') {
                raw = isHex(url, i + 1) && isHex(url, i + 2);
            } else {
                raw = cp > 0x20 && cp < 0x7f && "\"<>\\^`{|}".indexOf(cp) < 0;
            }
            if (raw) {
                sb.append((char) cp);
            } else {
                byte[] bytes;
                try {
                    bytes = url.substring(i, i + len).getBytes("UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
                for (byte b : bytes) {
                    sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
                            .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
                }
            }
            i += len;
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int index) {
        if (index >= s.length()) {
            return false;
        }
        char c = s.charAt(index);
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }
}
