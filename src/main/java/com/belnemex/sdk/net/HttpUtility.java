package com.belnemex.sdk.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpUtility {
    private static final int TIMEOUT = 10000;

    // 保存服务器的 cookie（登录时设置的 PHPSESSID），随之后的请求发出，退出登录时服务器才知道是哪个会话
    static {
        // This replaces the process-wide default when the class loads, so every HttpURLConnection
        // in the app shares this cookie store.
        CookieHandler.setDefault(new CookieManager());
    }

    public enum HttpMethod {
        GET, POST
    }

    /**
     * 发起 http 请求。GET 时参数拼在 url 的查询串中，POST 时以表单方式发送。
     * 不抛出异常：失败时 state 为 408（超时）或 -1，result 为错误信息。
     */
    public HttpCallResult callHttpRequestAndResponse(String url, String encoding, String parameter, HttpMethod method) {
        HttpCallResult callResult = new HttpCallResult();
        HttpURLConnection conn = null;
        try {
            // A GET appends with & when the url already has a query: a?x=1 plus y=2 gives
            // a?x=1&y=2.
            if (method == HttpMethod.GET && parameter != null && parameter.length() > 0) {
                url = url + (url.indexOf('?') >= 0 ? "&" : "?") + parameter;
            }
            // Escaping runs after the parameter is appended, so the raw query text is escaped too.
            // Existing % escapes pass through unchanged.
            conn = (HttpURLConnection) new URL(escapeUrl(url)).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method.name());
            if (method == HttpMethod.POST) {
                // A null parameter sends an empty body. The body uses the given encoding, while
                // URL escaping always uses UTF-8.
                byte[] body = (parameter == null ? "" : parameter).getBytes(encoding);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The fixed length is the byte count, not the character count.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            callResult.state = conn.getResponseCode();
            // getInputStream throws for codes of 400 and up, so the error stream is read instead.
            // The error stream may be null, which gives an empty result.
            InputStream is = callResult.state < 400 ? conn.getInputStream() : conn.getErrorStream();
            callResult.result = is == null ? "" : read(is, encoding);
        } catch (SocketTimeoutException e) {
            // Timeouts map to 408, so callers can tell them apart from other failures, which use
            // -1.
            callResult.state = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            callResult.result = String.valueOf(e.getMessage());
        } catch (Exception e) {
            callResult.state = -1;
            callResult.result = e.getMessage() == null ? e.toString() : e.getMessage();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return callResult;
    }

    private static String read(InputStream is, String encoding) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        is.close();
        return new String(bos.toByteArray(), encoding);
    }

    // 参数未做 url 编码（如中文、json），对 url 中不合法的字符做百分号编码
    private static String escapeUrl(String url) throws Exception {
        StringBuilder sb = new StringBuilder();
        // The loop steps by code point, so a surrogate pair is encoded as one character of four
        // bytes.
        for (int i = 0; i < url.length(); i += Character.charCount(url.codePointAt(i))) {
            int c = url.codePointAt(i);
            // Controls, space, non-ASCII and the listed characters are escaped: 中 becomes
            // %E4%B8%AD.
            if (c <= ' ' || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                for (byte b : new String(Character.toChars(c)).getBytes("UTF-8")) {
                    // b & 0xff keeps bytes above 0x7F from printing as negative.
                    sb.append('%').append(String.format("%02X", b & 0xff));
                }
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
