/*
 * Sends HTTP requests with HttpURLConnection and returns the response body as a string. doPost
 * form-encodes params through getRequestData and writes them as the body. get opens the URL as
 * given and reads the reply as UTF-8. Both use read, which gives null for any status but 200. Both
 * turn any exception into a logged null, so callers only ever see a body or null. Connect and read
 * each time out after 15 seconds.
 */
package com.rensara.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POST and GET over HttpURLConnection. Both return the body, or null when the request fails.
 */
public class EGHttpUtil {

    private static String TAG = "EGHttpUtil";
    private static final int TIMEOUT = 15000;

    public static String doPost(String url, Map<String, String> params, String charset) {
        OutputStream os = null;
        try {
            // The body is encoded before any connection opens, so an unknown charset throws into
            // the catch before anything is sent.
            byte[] body = getRequestData("POST", params, charset).getBytes(charset);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Output has to be enabled before getOutputStream is called below.
            conn.setDoOutput(true);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            os = conn.getOutputStream();
            os.write(body);
            os.flush();
            return read(conn, charset);
        } catch (Exception e) {
            EGUtil.log(TAG, "doPost fail " + url + " " + e);
            return null;
        } finally {
            // closeOutputStream ignores null, so this also runs when the failure came before the
            // stream was opened.
            IOUtils.closeOutputStream(os);
        }
    }

    public static String get(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            return read(conn, "UTF-8");
        } catch (Exception e) {
            EGUtil.log(TAG, "get fail " + url + " " + e);
            return null;
        }
    }

    /**
     * "k=v&k=v" with encoded values, led by "?" for a GET. Null values are left out.
     */
    public static String getRequestData(String method, Map<String, String> params, String charset) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null)
                    continue;
                // Keys are appended as they are and only values are URL-encoded, with spaces
                // becoming +. For example, {a: "x y", b: null} gives "a=x+y".
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append("=")
                        .append(URLEncoder.encode(e.getValue(), charset));
            }
        } catch (Exception e) {
            // If encoding fails partway, the pairs built so far are still returned.
            EGUtil.log(TAG, "getRequestData fail " + e);
        }
        // A GET gets "?" in front of the pairs, which is just "?" when no values are set; other
        // methods get the bare pairs.
        return "GET".equals(method) ? "?" + sb : sb.toString();
    }

    private static String read(HttpURLConnection conn, String charset) throws Exception {
        // Any status but 200, including other 2xx codes, gives null without reading the body.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            return null;
        InputStream is = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // With a 4096-byte buffer, read returns at least 1 until the end of the stream, where
            // it returns -1, so "> 0" stops the loop exactly at the end.
            for (int n; (n = is.read(buf)) > 0; )
                out.write(buf, 0, n);
            // The whole body is decoded at once, so a multibyte character split across two reads
            // still decodes correctly.
            return out.toString(charset);
        } finally {
            IOUtils.closeInputStream(is);
        }
    }
}
