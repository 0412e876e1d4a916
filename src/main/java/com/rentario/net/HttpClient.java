/*
 * Sends RequestParams as a form-encoded POST to the application's WH_ServerUrl meta-data plus the
 * request path, and parses answers shaped {code, msg, data}. execute blocks the calling thread and
 * may send a second time. post runs execute on a cached thread pool and delivers to the callback
 * on the main looper, flattening data into a string map on success. Every error, from building the
 * URL to parsing JSON, becomes code -1 instead of an exception, so callers branch only on
 * isSuccess.
 */
package com.rentario.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.rentario.core.SdkState;
import com.rentario.util.DeviceNoStore;
import com.rentario.util.Logger;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 以表单 POST 参数到 WH_ServerUrl + path, 应答为 {code, msg, data}
 */
public class HttpClient {

    private static final String TAG = HttpClient.class.getSimpleName();
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /*同步请求,网络错误时 code 为 -1*/
    public static HttpResponse execute(RequestParams params) {
        HttpResponse response = send(params);
        // Only code -1 triggers the single retry, and only when the params asked for it; a server
        // code such as 1 is returned unchanged. A body with no code field also parses to -1, so it
        // is retried as well.
        if (response.code == -1 && params.isRetry()) {
            response = send(params);
        }
        return response;
    }

    /*异步请求: 工作线程发送,主线程回调 data 的各字段*/
    public static void post(final RequestParams params, final ResponseCallback<Map<String, String>> callback) {
        // A cached pool creates threads on demand, so concurrent posts do not wait behind each
        // other.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = execute(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback still sends the request; only the delivery is skipped.
                        if (callback == null) return;
                        if (response.isSuccess()) {
                            // Every data value is turned into a string, and a missing data object
                            // gives an empty map rather than null.
                            callback.onSuccess(toMap(response.data));
                        } else {
                            callback.onFailure(response.code, response.message);
                        }
                    }
                });
            }
        });
    }

    private static HttpResponse send(RequestParams params) {
        HttpURLConnection conn = null;
        try {
            // getServerUrl runs inside the try, so a missing context or meta-data also ends as
            // code -1. A missing WH_ServerUrl key becomes the text "null", which fails URL
            // parsing.
            conn = (HttpURLConnection) new URL(getServerUrl() + params.getPath()).openConnection();
            // The timeout, 10000 ms unless changed, applies separately to connecting and to
            // reading.
            conn.setConnectTimeout(params.getTimeout());
            conn.setReadTimeout(params.getTimeout());
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(params.encode().getBytes("UTF-8"));
            out.close();
            // getInputStream throws for HTTP error statuses, so those answers also become code -1
            // without their body being read.
            String body = new String(DeviceNoStore.readAll(conn.getInputStream()), "UTF-8");
            if (params.isLogAnswer()) {
                Logger.debug(TAG, params.getPath() + ":" + body);
            }
            // A non-JSON body throws and falls to the catch, while a JSON body without msg gives
            // an empty message.
            JSONObject json = new JSONObject(body);
            return new HttpResponse(json.optInt("code", -1), json.optString("msg"), json.optJSONObject("data"));
        } catch (Exception e) {
            Logger.error(TAG, params.getPath() + ":" + e);
            // The message includes the exception text, so a timeout, for example, reads 网络错误:
            // followed by the timeout's own message.
            return new HttpResponse(-1, "网络错误:" + e.getMessage(), null);
        } finally {
            // disconnect runs after every attempt, whether it succeeded or failed.
            if (conn != null) conn.disconnect();
        }
    }

    private static String getServerUrl() throws PackageManager.NameNotFoundException {
        // The meta-data is read again on every request, and SdkState must already hold a context.
        Context context = SdkState.getInstance().getContext();
        return String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData.get("WH_ServerUrl"));
    }

    /**
     * Nested objects or arrays in data become their JSON text as the map value.
     */
    private static Map<String, String> toMap(JSONObject data) {
        Map<String, String> map = new HashMap<>();
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, data.optString(key));
            }
        }
        return map;
    }
}
