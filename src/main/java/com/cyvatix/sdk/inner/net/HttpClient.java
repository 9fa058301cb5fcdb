package com.cyvatix.sdk.inner.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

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

    public String post(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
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
