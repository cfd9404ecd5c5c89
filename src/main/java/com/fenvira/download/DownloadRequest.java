/*
 * Holds the options for one download, filled through Builder and read field by field by
 * DownloadManager's task. Unset options keep Java defaults: retryTime 0 means a single attempt, a
 * retry interval of 0 retries at once, and a progress interval of 0 reports every chunk.
 */
package com.fenvira.download;

import java.util.concurrent.TimeUnit;

/**
 * 下载请求
 */
public final class DownloadRequest {

    final String url;
    final DownloadCallback downloadCallback;
    final int retryTime;
    final long retryIntervalMillis;
    final long progressIntervalMillis;
    final String destinationFilePath;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        downloadCallback = builder.downloadCallback;
        retryTime = builder.retryTime;
        retryIntervalMillis = builder.retryIntervalMillis;
        progressIntervalMillis = builder.progressIntervalMillis;
        destinationFilePath = builder.destinationFilePath;
    }

    public static final class Builder {
        private String url;
        /**
         * Defaults to EMPTY_CALLBACK rather than null, so a request built without a callback still
         * runs.
         */
        private DownloadCallback downloadCallback = DownloadCallback.EMPTY_CALLBACK;
        private int retryTime;
        private long retryIntervalMillis;
        private long progressIntervalMillis;
        private String destinationFilePath;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder downloadCallback(DownloadCallback downloadCallback) {
            this.downloadCallback = downloadCallback;
            return this;
        }

        /**
         * 失败后重试的次数
         */
        public Builder retryTime(int retryTime) {
            // Counts retries, not attempts: 3 allows up to four attempts.
            this.retryTime = retryTime;
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            // Converted once to milliseconds, for example 2 SECONDS becomes 2000; TimeUnit
            // saturates at Long.MAX_VALUE on overflow.
            this.retryIntervalMillis = unit.toMillis(interval);
            return this;
        }

        /**
         * 进度回调的最小间隔
         */
        public Builder progressInterval(long interval, TimeUnit unit) {
            // Stored in milliseconds; the first chunk is reported regardless of this interval.
            this.progressIntervalMillis = unit.toMillis(interval);
            return this;
        }

        /**
         * Every request has the NORMAL priority, so requests run in the order they are added.
         */
        public Builder priority(Priority priority) {
            return this;
        }

        public Builder destinationFilePath(String destinationFilePath) {
            this.destinationFilePath = destinationFilePath;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
