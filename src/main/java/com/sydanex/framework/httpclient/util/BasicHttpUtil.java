/*
 * Sends one JSON POST over HttpURLConnection and returns the whole response body decoded as UTF-8.
 * Opening, configuring, connecting, writing and reading happen in that order inside one method,
 * and the outer finally disconnects the connection once it has been opened, whether the call
 * succeeds or throws.
 */
package com.sydanex.framework.httpclient.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 基于HttpURLConnection的简单http请求
 */
public class BasicHttpUtil {

    /**
     * 以json报文体发起post请求，返回响应的报文
     * @param url 请求地址
     * @param requestBody 请求的json报文，为null时不发送报文体
     * @param timeout 连接与读取的超时时间(秒)
     * @return 响应的报文(UTF-8)
     * @throws Exception 网络异常，或返回的http状态码不是200
     */
    public static String postBody(String url, String requestBody, int timeout) throws Exception {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // The timeout is given in seconds and converted here, so 30 becomes 30000 ms; 0 means
            // wait without limit, and a product that is negative, such as one from overflowing
            // int, makes the setter throw IllegalArgumentException.
            connection.setConnectTimeout(timeout * 1000);
            connection.setReadTimeout(timeout * 1000);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.connect();

            if (requestBody != null) {
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(requestBody.getBytes("UTF-8"));
                    out.flush();
                } finally {
                    out.close();
                }
            }

            // This is where the request is actually sent and the status read; any status except
            // 200, including other 2xx codes such as 201 or 204, ends in the RuntimeException
            // below, which carries the url and the status.
            int statusCode = connection.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException("http请求失败，url：" + url + "，http_status：" + statusCode);
            }

            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                // Copies in 4096-byte chunks until -1 and decodes only once at the end, so a
                // multi-byte UTF-8 character that spans two chunks is not split.
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    result.write(buffer, 0, len);
                }
                return result.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
