/*
 * Wraps an OkHttpClient to build and run the plain GET calls of the download manager, turning each
 * unsuccessful status into a DownloadException.
 */
package com.fenvira.download;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 用 OkHttp 执行下载请求
 */
public final class OkHttpDownloader {

    private final OkHttpClient client;

    private OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpDownloader create(OkHttpClient client) {
        return new OkHttpDownloader(client);
    }

    Call newCall(String url) {
        return client.newCall(new Request.Builder().url(url).build());
    }

    /**
     * 执行请求. An HTTP error status becomes a DownloadException with that status code.
     */
    ResponseBody execute(Call call) throws IOException {
        Response response = call.execute();
        if (!response.isSuccessful()) {
            // Closed before throwing so the connection is released; on success the open body goes
            // to the caller, who must close it.
            response.close();
            throw new DownloadException(response.code(), response.message());
        }
        return response.body();
    }
}
