/*
 * Small HTTP helpers built on HttpURLConnection. readStream gathers a body as one string, httpGet
 * performs a blocking GET that returns that body, and pingUrl fires a GET on a new thread without
 * reading the body. All three log through DebugLog and print exceptions rather than throwing them.
 */
package com.tallarex.ssknife.ad.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtil {
    public static String debugUrl = "http://api.ad-debug.example/api.php?sk=debugAd";

    /**
     * Reads with the platform default charset and joins lines without separators, so "a\nb" comes
     * back as "ab". An IOException midway returns whatever was read so far. The stream is not
     * closed here.
     */
    public static String readStream(InputStream is) {
        BufferedReader reader;
        reader = new BufferedReader(new InputStreamReader(is));
        StringBuffer buffer = new StringBuffer();
        String line = "";
        try {
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {

            e.printStackTrace();
        }

        return buffer.toString();
    }
    /**
     * Blocking. It returns "" rather than null when the status is not 200 or any step fails, and
     * it logs the full body at error level.
     */
    public static String httpGet(String url) {
        String messageBodyContent = "";
        HttpURLConnection http = null;
        try {

            DebugLog.info("**************开始http通讯**************");
            DebugLog.info("**************调用的接口地址为**************" + url);
            URL getUrl = new URL(url);
            http = (HttpURLConnection) getUrl.openConnection();
            http.setDoInput(true);
            http.setRequestMethod("GET");
            http.setUseCaches(false);
            http.setInstanceFollowRedirects(true);

            http.setConnectTimeout(30000);
            http.setReadTimeout(30000);
            http.connect();
            DebugLog.info("========返回的结果的为========" + "ResponseCode=" + http.getResponseCode());
            if (http.getResponseCode() == 200) {
                messageBodyContent = readStream(http.getInputStream());
                DebugLog.error("========返回的结果的为========" + messageBodyContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }

        return messageBodyContent;
    }

    /**
     * Fire-and-forget on its own thread with 10-second timeouts, so the caller learns nothing of
     * the outcome. For HTTP error statuses, getInputStream throws before the code is checked, so
     * those cases land in the IOException handler rather than the else branch.
     */
    public static void pingUrl(final String url) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                URL callUrl = null;
                HttpURLConnection conn = null;
                try {
                    DebugLog.info("statics：" + url);
                    callUrl = new URL(url);
                    conn = (HttpURLConnection) callUrl
                            .openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    if (conn.getResponseCode() == 200) {
                        DebugLog.info("HTTP ok!");
                    } else {
                        DebugLog.info("HTTP Connect Err!!!");
                        Log.i("mmm","HTTP Connect Err!!!");
                    }
                    is.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        thread.start();
    }
}
