/*
 * Posts a map of parameters as a URL-encoded UTF-8 form body and reads the reply as a UTF-8
 * string. Any non-200 status or exception is logged and turned into "", so callers cannot tell a
 * failure from an empty reply body.
 */
package org.cocos2dx.javascript.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.cocos2dx.javascript.platform.LogUtils;

/**
 * http 工具: 表单 post
 */
public class HttpUtils {
    private static final String Tag = "HttpUtils";

    /**
     * application/x-www-form-urlencoded UTF-8 post, 返回应答内容, 失败返回 ""
     */
    public static String Post(String url, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes before every pair except the first: {a=1, b=2} gives a=1&b=2,
                // in the map's iteration order.
                if (body.length() > 0) {
                    body.append('&');
                }
                // A null value is sent as empty, so a=null becomes "a=".
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Each timeout is 10 s, so a silent server can cost about 20 s (connect plus read)
            // before "" comes back.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // After URL encoding the body is pure ASCII, so the byte count equals the character
            // count; the fixed length lets the body stream without buffering and must match the
            // bytes written.
            connection.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.Log(Tag, "post " + url + " code " + connection.getResponseCode());
                return "";
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    result.write(buffer, 0, length);
                }
                return result.toString("UTF-8");
            }
        } catch (Exception e) {
            LogUtils.Log(Tag, "post " + url + " fail: " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
