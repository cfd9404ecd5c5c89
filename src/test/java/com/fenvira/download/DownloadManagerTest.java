/*
 * Drives DownloadManager against the local server with one worker thread, recording each callback
 * as a text event. Retry, cancel and queue behaviour are checked through the events list and
 * isDownloading. Events are added on the main looper, which the test thread itself runs, so the
 * plain list needs no locking.
 */
package com.fenvira.download;

import static com.fenvira.TestSupport.startServer;
import static com.fenvira.TestSupport.url;
import static com.fenvira.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The rules of the download manager that the resource and OBB downloads rest on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private HttpServer server;
    private DownloadManager manager;
    private final List<String> events = new ArrayList<>();

    private final DownloadCallback recorder = new DownloadCallback() {
        @Override
        public void onStart(int taskId, long totalBytes) {
            events.add("start " + taskId + " " + totalBytes);
        }

        @Override
        public void onProgress(int taskId, long completedBytes, long totalBytes) {
            events.add("progress " + taskId);
        }

        @Override
        public void onSuccess(int taskId, String filePathName) {
            events.add("success " + taskId);
        }

        @Override
        public void onFailure(int taskId, int code, String error) {
            events.add("failure " + taskId + " " + code);
        }

        @Override
        public void onRetry(int taskId) {
            events.add("retry " + taskId);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // One worker makes a second request wait behind the first, which the queue test depends
        // on.
        manager = new DownloadManager.Builder().context(RuntimeEnvironment.getApplication())
                .downloader(OkHttpDownloader.create(new OkHttpClient())).threadPoolSize(1).build();
    }

    @After
    public void tearDown() {
        // Stops any stalled or queued download before the server goes away.
        manager.cancelAll();
        server.stop(0);
    }

    private int add(String path) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out" + path);
        // retryTime 2 gives three attempts with 10 ms between them.
        return manager.add(new DownloadRequest.Builder().url(url(server, path)).downloadCallback(recorder)
                .retryTime(2).retryInterval(10, TimeUnit.MILLISECONDS).destinationFilePath(file.getPath()).build());
    }

    @Test
    public void anHttpErrorIsRetriedThenFailsWithItsStatus() throws Exception {
        int id = add("/missing");
        waitUntil(5000, () -> events.contains("failure " + id + " 404"));
        // A 404 on each of three attempts gives two retries, then the failure carrying that
        // status.
        assertEquals(List.of("retry " + id, "retry " + id, "failure " + id + " 404"), events);
        assertFalse(manager.isDownloading(url(server, "/missing")));
    }

    @Test
    public void aCancelledDownloadReportsNothingMore() throws Exception {
        int id = add("/slow");
        // 2000 is the Content-Length that /slow declares; by now the server has sent its first
        // 1000 bytes and stalled.
        waitUntil(5000, () -> events.contains("start " + id + " 2000"));
        manager.cancel(id);
        // Drops the start and any progress already recorded, so only events after the cancel
        // count.
        events.clear();
        assertFalse(manager.isDownloading(url(server, "/slow")));
        // Gives the worker time to hit the cancelled call and post anything it would, then runs
        // those posts, which deliver must drop.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), events);
    }

    @Test
    public void aQueuedRequestIsDownloadingUntilCancelled() {
        add("/slow");
        // Queued behind /slow on the single worker, yet already counted.
        add("/file");
        assertTrue(manager.isDownloading(url(server, "/file")));
        // Removal happens on the calling thread, so both checks hold without running the looper.
        manager.cancelAll();
        assertFalse(manager.isDownloading(url(server, "/file")));
        assertFalse(manager.isDownloading(url(server, "/slow")));
    }
}
