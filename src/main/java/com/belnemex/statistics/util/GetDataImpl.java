/*
 * Sends the statistics HTTP requests and turns their responses into strings. activateGame builds a
 * GET URL from a seconds timestamp plus URL-encoded parameters. On a 200 it either sets the
 * activation flag to yes through Util or calls Util.activateRetry. uploadPayInfo posts a raw
 * string body through the HttpClient from NetworkImpl, with up to two attempts. Both hand any 200
 * body to readJsonMy and return null when no 200 arrived.
 */
package com.belnemex.statistics.util;

import android.content.Context;
import android.webkit.WebSettings;

import com.belnemex.mobile.log.Log;
import com.belnemex.mobile.status.ZtBaseInfo;
import com.belnemex.statistics.entity.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class GetDataImpl {
    private Context context;
    private static GetDataImpl mDataImpl;

    private GetDataImpl(Context context) {
        this.context = context;
    }

    /**
     * The Context passed on the first call is kept for the life of the process; Contexts passed on
     * later calls are ignored.
     */
    public static GetDataImpl getInstance(Context context) {
        if (mDataImpl == null) {
            mDataImpl = new GetDataImpl(context);
        }
        return mDataImpl;
    }


    /**
     * Returns the body text of a 200 response, or null when the request threw or got another
     * status; the activation side effects happen inside sendGETRequest.
     */
    public String activateGame(String path, Map<String, String> params, boolean flagActivate) {
        String json = null;
        InputStream is = sendGETRequest(path, params, flagActivate);
        if (is == null) {
            json = null;
        } else {
            json = readJsonMy(is);
        }

        return json;
    }

    /**
     * Gives null when there is no client or neither POST attempt got a 200; otherwise it gives the
     * body, read and closed by readJsonMy.
     */
    public String uploadPayInfo(String path, String params) {
        String json = null;
        InputStream is = sendPostRequest(path, params);
        if (is == null) {
            json = null;
        } else {
            json = readJsonMy(is);
        }

        return json;
    }


    public InputStream sendGETRequest(String path, Map<String, String> params, boolean flagActivate) {
        InputStream is = null;

        try {
            StringBuilder url = new StringBuilder(path);
            url.append("?");
            // Keeps the first ten digits of the millisecond clock, which is whole seconds while
            // the value has 13 digits: 1234567890123 becomes t=1234567890.
            String time = System.currentTimeMillis() + "";
            url.append("t=" + time.substring(0, 10) + "&");

            // Values go through URLEncoder.encode, but keys are appended raw. A null value makes
            // encode throw, which ends in the catch below and so in Util.activateRetry.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.append(entry.getKey())//
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue()))//
                        .append("&");
            }
            // Drops the trailing '&'. With an empty map this removes the one after t, leaving
            // path?t=1234567890.
            url.deleteCharAt(url.length() - 1);

            Log.i("statlog", "url::::" + url);

            URL aURL = new URL(url.toString());
            HttpURLConnection connection = (HttpURLConnection) aURL.openConnection();
            // The agent string comes from ZtBaseInfo.gContext, not from the stored context, and
            // gets "; SHZT" appended.
            connection.setRequestProperty("User-Agent", WebSettings.getDefaultUserAgent(ZtBaseInfo.gContext) + "; SHZT");
            // Only the connect phase is bounded at 5000 ms; no read timeout is set.
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            Log.i("statlog", "ResponseCode:" + connection.getResponseCode());
            if (connection.getResponseCode() == 200) {
                // With flagActivate true, a 200 marks the install as activated. With false, a 200
                // calls Util.activateRetry, which only sends while the stored flag is still absent
                // or no.
                if (flagActivate) {
                    Util.setActivateFlag(Constants.YES, context);
                } else {
                    Util.activateRetry(context);
                }
                is = connection.getInputStream();
            } else {
                // Any other status disconnects and returns null, with no flag change and no retry.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any exception, such as a failed connect or a malformed URL, triggers
            // Util.activateRetry and leaves is null.
            Util.activateRetry(context);
        }
        return is;
    }

    private InputStream sendPostRequest(String path, String params) {
        InputStream inputStream = null;
        // A null client skips everything and returns null.
        HttpClient httpclient = NetworkImpl.getHttpClient(context);
        if (httpclient != null) {
            HttpResponse response = null;
            HttpPost httppost = new HttpPost(path);
            httppost.setHeader("content-type", "text/html");
            HttpEntity entity = null;

            if (params != null) {
                try {
                    entity = new ByteArrayEntity(params.getBytes());
                    httppost.setEntity(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // At most two attempts. A 200 breaks out with its entity stream. Otherwise the loop
            // sleeps 2000 ms, also after the last failed attempt, so a total failure costs about
            // four seconds.
            for (int i = 0; i < 2; i++) {
                try {
                    response = httpclient.execute(httppost);
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == 200) {
                        inputStream = response.getEntity().getContent();
                        break;
                    }
                    if (response.getEntity() != null) {
                        // Consuming a non-200 entity frees the connection before the next attempt.
                        response.getEntity().consumeContent();
                    }
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                }
                try {
                    Thread.sleep(2000l);
                } catch (InterruptedException e) {
                }
            }
        }
        return inputStream;
    }

    /**
     * Reads line by line and concatenates without separators, so line breaks in the response are
     * lost. An IOException mid-read returns the text read so far. Both the reader and the stream
     * are closed in finally, and a null input gives null.
     */
    public static String readJsonMy(InputStream inputStream) {
        BufferedReader reader = null;
        String s = null;
        try {
            if (inputStream != null) {
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                String line = null;
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                s = sb.toString();
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return s;
    }

    public void online(String url) {
        InputStream is = null;
        if (is != null) {
            readJsonMy(is);
        }
    }

    private String getJson(String json) {
        return json;
    }
}
