package com.fenvira.download;

/**
 *
 * 下载结果回调
 *
 */
public abstract class DownloadCallback {

    static final DownloadCallback EMPTY_CALLBACK = new DownloadCallback() {
    };

    /**
     * 下载开始
     *
     * @param totalBytes 文件总大小
     */
    public void onStart(int taskId, long totalBytes) {
    }

    /**
     * 下载进度
     *
     * @param totalBytes      文件总大小
     * @param completedBytes  已下载的字节数
     */
    public void onProgress(int taskId, long completedBytes, long totalBytes) {
    }

    /**
     * 下载成功
     *
     * @param filePathName 下载的文件保存在本地的路径名
     */
    public void onSuccess(int taskId, String filePathName) {
    }

    /**
     * 下载错误
     */
    public void onFailure(int taskId, int code, String error) {
    }

    /**
     * 下载重试
     */
    public void onRetry(int taskId) {
    }

}
