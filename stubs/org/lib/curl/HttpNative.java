package org.lib.curl;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native curl wrapper (libcurl over JNI, {@code performPostRequest}): the same
 * contract done with HttpURLConnection. POSTs the body with the given headers (names and values
 * paired by index) and returns {"http_code":<int>,"response":"<body text>"}. A transport failure
 * or a non-2xx status gives response "-1" (http_code = the status, or 400 when no status was read).
 */
public class HttpNative {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 20000;

    private HttpNative() {
    }

    public static String performPostRequest(String url, String[] headerNames, String[] headerValues, String body) {
        int httpCode = 400;
        String response = "-1";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            if (headerNames != null && headerValues != null) {
                int n = Math.min(headerNames.length, headerValues.length);
                for (int i = 0; i < n; i++) {
                    if (headerNames[i] != null && headerValues[i] != null) {
                        conn.setRequestProperty(headerNames[i], headerValues[i]);
                    }
                }
            }
            byte[] out = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(out.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(out);
            } finally {
                os.close();
            }
            httpCode = conn.getResponseCode();
            if (httpCode >= 200 && httpCode < 300) {
                response = readAll(conn.getInputStream());
            } else {
                // Drain the error body so the connection can be reused; curl's wrapper reports -1.
                InputStream err = conn.getErrorStream();
                if (err != null) {
                    readAll(err);
                }
            }
        } catch (Exception e) {
            System.err.println("HttpNative: POST " + url + " failed: " + e);
            response = "-1";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        try {
            JSONObject result = new JSONObject();
            result.put("http_code", httpCode);
            result.put("response", response);
            return result.toString();
        } catch (Exception e) {
            return "{\"http_code\":" + httpCode + ",\"response\":\"-1\"}";
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
