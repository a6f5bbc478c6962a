/*
 * Sends JSON bodies by blocking HTTP POST to a base address plus type/action and reports the reply
 * through HttpHandler. request calls postData on the calling thread. A null result, from a non-200
 * status or any exception, becomes a failure carrying a Code 400 JSON. setRealUrl and setMoniUrl
 * switch the base address between ports 7076 and 6076, and later requests use the new address.
 */
package com.example.zhangle.keightsys_s.manager;

import android.util.Log;

import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.bean.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHttpManager {

    private static MyHttpManager instance;
    // 请求URL
    private String UrlAddress = "http://" + Util.url + ":7076/";

    public static MyHttpManager getInstance() {
        // Creates the single instance on first use; every caller then shares it.
        if (instance == null)
            instance = new MyHttpManager();
        return instance;
    }

    /**
     * @param data   发送的json格式字符串
     * @param type   请求类型
     * @param action 请求action
     * @param handler 请求后的回调
     */
    public void request(final String data, final String type, final String action, final HttpHandler handler) {
        // Blocks the calling thread until the reply has been read or the request has failed.
        String jsonresult = postData(data, type, action);
        if (handler != null) {
            if (jsonresult != null) {
                handler.success(jsonresult);
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Code", "400");
                    jsonObject.put("Message", "连接服务器失败");
                    handler.failure(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setRealUrl() {
        String realurl1 = "http://" + Util.url + ":7076/";
        String realurl2 = "http://" + Util.url + ":7076/";
        String realurl3 = "http://" + Util.url + ":7076/";
        String realurl4 = "http://" + Util.url + ":7076/";
        // All four candidates are built from the same host and port, so the random pick always
        // gives Util.url on port 7076.
        String[] Strings = {realurl1, realurl2, realurl3, realurl4};
        Random random = new Random();
        UrlAddress = Strings[random.nextInt(4)];
    }

    public void setMoniUrl() {
        String moniurl1 = "http://" + Util.url + ":6076/";
        String moniurl2 = "http://" + Util.url + ":6076/";
        String moniurl3 = "http://" + Util.url + ":6076/";
        String moniurl4 = "http://" + Util.url + ":6076/";
        String[] Strings = {moniurl1, moniurl2, moniurl3, moniurl4};
        Random random = new Random();
        UrlAddress = Strings[random.nextInt(4)];
    }

    private String postData(String data, String type, String action) {
        String body = null;
        try {
            // For example, type Order and action Query5711 post to the base address followed by
            // Order/Query5711.
            URL url = new URL(UrlAddress + type + "/" + action);
            Log.i("url-->", url.toString() + "-----data--->" + data);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(true);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Content-Length", "" + data.getBytes().length);
            conn.setRequestMethod("POST");
            // Only the connect step is limited to 3 seconds; no read timeout is set here.
            conn.setConnectTimeout(3000);
            conn.connect();
            conn.getOutputStream().write(data.getBytes("UTF-8"));
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                // Reads 1 KB chunks until the stream ends; the bytes then become a string in the
                // platform default charset.
                for (int len; (len = is.read(buffer)) != -1; ) {
                    outputStream.write(buffer, 0, len);
                }
                body = outputStream.toString();
                outputStream.close();
                is.close();
            } else {
                body = null;
            }
        } catch (Exception e) {
            // Any exception leaves body null, which request reports as the Code 400 failure.
            e.printStackTrace();
        }
        return body;
    }

}
