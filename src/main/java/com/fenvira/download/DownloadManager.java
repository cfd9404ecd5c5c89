/*
 * Runs file downloads on a fixed thread pool and hands their events to the main looper. add gives
 * each request a new id, stores a DownloadTask in tasks and queues it on the pool. The task's run
 * loop tries the request, retries on IOException, and reports through callbacks that deliver posts
 * to the handler. cancel takes the task out of tasks at once and sets its canceled flag. The
 * worker, the open Call and each pending delivery all check that flag, so nothing reaches the
 * callback after a cancel. A finished task leaves tasks through a last main-thread post.
 */
package com.fenvira.download;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.ResponseBody;

/**
 * 下载管理: requests run on a pool of threadPoolSize threads, and their callbacks on the main
 * thread. A cancelled request reports nothing more.
 */
public final class DownloadManager {

    private final OkHttpDownloader downloader;
    private final ExecutorService executor;
    private final Handler handler;
    /**
     * Ids start at 1 and rise by one per add, so they stay unique within this manager.
     */
    private final AtomicInteger lastId = new AtomicInteger();
    /**
     * Concurrent because add and cancel run on the caller's thread while the removal in run comes
     * through the handler; a task stays here from add until cancel or the post that follows its
     * last callback.
     */
    private final Map<Integer, DownloadTask> tasks = new ConcurrentHashMap<>();

    private DownloadManager(Builder builder) {
        downloader = builder.downloader;
        // With the default of one worker, requests run one at a time in the order added, and later
        // ones wait queued while isDownloading still counts them.
        executor = Executors.newFixedThreadPool(builder.threadPoolSize);
        // A context must be set on the builder; its main looper is where every callback and every
        // task removal run.
        handler = new Handler(builder.context.getMainLooper());
    }

    /**
     * 添加下载请求
     *
     * @return 下载 id, passed to every callback of the request
     */
    public int add(DownloadRequest request) {
        DownloadTask task = new DownloadTask(lastId.incrementAndGet(), request);
        // Stored before it is queued, so cancel and isDownloading see the task even before a
        // worker picks it up.
        tasks.put(task.id, task);
        executor.execute(task);
        return task.id;
    }

    /**
     * True while a request for url is queued or running.
     */
    public boolean isDownloading(String url) {
        // Linear scan by url; two requests for the same url both count.
        for (DownloadTask task : tasks.values()) {
            if (task.request.url.equals(url)) {
                return true;
            }
        }
        return false;
    }

    public void cancel(int downloadId) {
        // Removing first makes isDownloading false at once, and a repeat cancel of the same id
        // does nothing.
        DownloadTask task = tasks.remove(downloadId);
        if (task != null) {
            task.cancel();
        }
    }

    public void cancelAll() {
        // ConcurrentHashMap key sets allow removal during iteration, so each cancel can delete the
        // entry being visited.
        for (Integer downloadId : tasks.keySet()) {
            cancel(downloadId);
        }
    }

    /**
     * One request's lifecycle; canceled and call are volatile because cancel runs on a different
     * thread from run.
     */
    private final class DownloadTask implements Runnable {

        final int id;
        final DownloadRequest request;
        final DownloadCallback callback;
        volatile boolean canceled;
        volatile Call call;
        /**
         * Opened by cancel so the wait between retries ends early instead of lasting the full
         * interval.
         */
        final CountDownLatch cancelSignal = new CountDownLatch(1);

        DownloadTask(int id, DownloadRequest request) {
            this.id = id;
            this.request = request;
            this.callback = request.downloadCallback;
        }

        void cancel() {
            // The flag is set before call is read: if download stores its Call after this read, it
            // then sees the flag and cancels that call itself.
            canceled = true;
            Call running = call;
            if (running != null) {
                running.cancel();
            }
            cancelSignal.countDown();
        }

        @Override
        public void run() {
            try {
                // retry counts failed attempts, so retryTime 2 allows three attempts: failures at
                // 0 and 1 send onRetry, and a failure at 2 sends onFailure.
                for (int retry = 0; !canceled; retry++) {
                    try {
                        download();
                        return;
                    } catch (IOException e) {
                        // Cancelling makes execute or read throw, and that exception must end the
                        // task silently rather than count as a failure.
                        if (canceled) {
                            return;
                        }
                        if (retry >= request.retryTime) {
                            // Only a DownloadException carries an HTTP status; other I/O errors
                            // report code 0, and a null message becomes the text "null".
                            final int code = e instanceof DownloadException ? ((DownloadException) e).getCode() : 0;
                            final String message = String.valueOf(e.getMessage());
                            deliver(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(id, code, message);
                                }
                            });
                            return;
                        }
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                callback.onRetry(id);
                            }
                        });
                        // Waits retryIntervalMillis or until cancel; the loop test then stops a
                        // cancelled task before the next attempt.
                        cancelSignal.await(request.retryIntervalMillis, TimeUnit.MILLISECONDS);
                    }
                }
            } catch (InterruptedException e) {
                // Restores the interrupt status so the pool thread still sees it.
                Thread.currentThread().interrupt();
            } finally {
                // Removed once its last callback is delivered, so cancel(id) from a callback
                // still stops what follows.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tasks.remove(id);
                    }
                });
            }
        }

        private void download() throws IOException {
            // Stored before the check, so a cancel racing with this line either cancels the stored
            // call or is seen here.
            call = downloader.newCall(request.url);
            if (canceled) {
                call.cancel();
            }
            try (ResponseBody body = downloader.execute(call)) {
                // OkHttp gives -1 when the length is unknown, and that value goes to onStart and
                // onProgress unchanged.
                final long totalBytes = body.contentLength();
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart(id, totalBytes);
                    }
                });

                File file = new File(request.destinationFilePath);
                File dir = file.getParentFile();
                // Missing parent folders are created; the file itself is rewritten from the start
                // on every attempt.
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                InputStream in = body.byteStream();
                long completedBytes = 0;
                long lastProgressTime = 0;
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // Checked per chunk so a cancel stops the copy within one read even when
                        // the stream is not cut.
                        if (canceled) {
                            throw new IOException("canceled");
                        }
                        out.write(buffer, 0, read);
                        completedBytes += read;
                        // With progressIntervalMillis 100 and chunks at 1000, 1050 and 1120 ms,
                        // reports go out at 1000 and 1120; an interval of 0 reports every chunk.
                        long now = System.currentTimeMillis();
                        // The first chunk is reported at once, then at most once an interval.
                        if (lastProgressTime == 0 || now - lastProgressTime >= request.progressIntervalMillis) {
                            lastProgressTime = now;
                            // Copied to a final local because completedBytes keeps changing while
                            // the event waits in the queue.
                            final long progress = completedBytes;
                            deliver(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(id, progress, totalBytes);
                                }
                            });
                        }
                    }
                }
            }
            // Posted only after both the file and the body are closed, so the file is complete
            // when onSuccess runs.
            deliver(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(id, request.destinationFilePath);
                }
            });
        }

        private void deliver(final Runnable event) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked on the main thread when the event runs, so events already queued
                    // when cancel is called are dropped too.
                    if (!canceled) {
                        event.run();
                    }
                }
            });
        }
    }

    public static final class Builder {
        private Context context;
        private OkHttpDownloader downloader;
        private int threadPoolSize = 1;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder downloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
