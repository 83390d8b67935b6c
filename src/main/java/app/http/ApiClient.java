/*
 * Sends plain HttpURLConnection requests through one shared instance: get passes a null body to
 * mark a GET, and post passes a non-null body, which makes request send a POST. request reads the
 * current config once, sets both timeouts, writes the body as UTF-8 and reads the whole response
 * as UTF-8 text. Any IOException gives null, and the connection is disconnected on every path.
 */
package app.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HttpURLConnection requests. get and post answer the response body, also for an error
 * status, or null when no answer came.
 */
public class ApiClient {
    private static ApiClient instance;
    /**
     * Starts with the Builder defaults, a form-urlencoded content type and a 30000 ms timeout.
     */
    private ClientConfig config = new ClientConfig.Builder().build();

    /**
     * Synchronized so that two threads calling it first still share a single instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void setConfig(ClientConfig config) {
        this.config = config;
    }

    public String get(String url) {
        return request(url, null);
    }

    public String post(String url, String body) {
        // A null body becomes "" because null is the marker for a GET in request.
        return request(url, body == null ? "" : body);
    }

    private String request(String url, String body) {
        // The local copy keeps one request on a single config even if setConfig runs during the
        // request.
        ClientConfig used = config;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The timeout is in milliseconds and covers both connecting and each read.
            connection.setConnectTimeout(used.timeout);
            connection.setReadTimeout(used.timeout);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", used.contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // A status below 400 reads the normal stream; 400 and above reads the error stream, so
            // an error page's body is returned as well. getErrorStream can give null, which
            // returns null.
            InputStream in = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return null;
            }
            try (InputStream stream = in) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = stream.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                // The bytes are decoded only once all are collected, so a multi-byte character
                // split across two 4096-byte reads still decodes correctly.
                return bytes.toString("UTF-8");
            }
        } catch (IOException e) {
            // A malformed URL, a timeout or a refused connection all end here as null.
            return null;
        } finally {
            if (connection != null) {
                // Runs on every return path, including the early null returns.
                connection.disconnect();
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
