/*
 * Issues blocking GETs with 10-second connect and read timeouts, and builds the URLs they use. get
 * hands back the open body stream, getText reads it fully through copy, and withQuery and encode
 * add URL-encoded query parameters.
 */
package ad.util.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain GET requests; any answer other than 2xx is an IOException.
 */
public class Http {

    private static final int TIMEOUT_MS = 10000;

    public static InputStream get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // getResponseCode sends the request; a 2xx such as 204 passes, while 304 or 404
        // disconnects and throws.
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        // The caller owns the returned stream and must close it.
        return connection.getInputStream();
    }

    public static String getText(String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(get(url), out);
        return out.toString("UTF-8");
    }

    /** Copies the stream and closes it. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream; in is closed even if a read or write fails, but
            // out is left open.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    /** Appends each entry with a non-null value, URL-encoded, to the URL's query. */
    public static String withQuery(String url, Map<String, ?> query) {
        StringBuilder sb = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, ?> e : query.entrySet()) {
            if (e.getValue() != null) {
                sb.append(separator).append(encode(e.getKey())).append('=').append(encode(String.valueOf(e.getValue())));
                separator = '&';
            }
        }
        return sb.toString();
    }

    /** URL-encodes the text as UTF-8. */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
