/*
 * Sends form-encoded POSTs through one shared instance and returns the raw body text. Every URL
 * passes through resolve, so setting a server base redirects all requests while keeping their
 * paths and queries. Off the main thread, post calls exchange directly; on the main thread, it
 * runs exchange on a new thread and blocks until the answer comes. Failures reach the caller as
 * IOException in both cases.
 */
package com.cyvatix.sdk.inner.net;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Posts form-encoded requests to the SDK server and returns the answer's body text.
 */
public class HttpClient {

    private static final HttpClient instance = new HttpClient();

    /**
     * Scheme and host that replace those of every URL the code names, e.g. "http://127.0.0.1:8080".
     * Null sends each URL as written.
     */
    private String server;

    public static HttpClient getInstance() {
        return instance;
    }

    public void setServer(String base) {
        this.server = base;
    }

    /**
     * "https://api.example/web/user" becomes "http://127.0.0.1:8080/web/user" once the server is set.
     */
    public String resolve(String url) {
        if (server == null) {
            return url;
        }
        int start = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', start);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /**
     * Android refuses network I/O on the main thread: called there, the exchange runs on a worker
     * thread while the caller waits for its answer.
     */
    public String post(final String url, final Map<String, String> params) throws IOException {
        // Any thread other than the main looper's, including one with no looper, takes the direct
        // path.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return exchange(url, params);
        }
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws IOException {
                return exchange(url, params);
            }
        });
        new Thread(task).start();
        try {
            return task.get();
        } catch (ExecutionException e) {
            // Unwraps the worker's IOException, so callers get the same exception as on the direct
            // path; any other cause is wrapped.
            throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private String exchange(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // A null value is sent as empty; for example, {a=1, b=null} gives "a=1&b=". Pairs
            // follow the map's iteration order.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Ten seconds to connect and fifteen to read, given in milliseconds; either timeout
            // surfaces as an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws on an error status, so only the body of a successful answer is
            // returned.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            in.close();
            return buffer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
