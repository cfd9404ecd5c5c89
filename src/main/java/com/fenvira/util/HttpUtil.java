/*
 * Blocking GET and form POST helpers over one shared OkHttpClient; as blocking network calls, they
 * must run off Android's main thread.
 */
package com.fenvira.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {
    final static String TAG = "HttpUtil";

    /**
     * Built once and shared, so every call reuses its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder().build();

    public static String sendGet(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // Unlike sendPost, the body is returned whatever the status, and I/O errors reach the
        // caller.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    /**
     * Posts params form-encoded. A failed request, or an error status, gives "".
     */
    public static String sendPost(String url, HashMap<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Fields follow the HashMap's iteration order, which is unspecified.
            form.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : "";
        } catch (IOException e) {
            NLog.e(TAG, "sendPost " + url + " error: " + e);
            return "";
        }
    }
}
