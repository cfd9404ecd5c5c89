/*
 * Runs downloadResource against a local HTTP server and follows the messages the game screen sends
 * to Unity. A good path must write the served bytes to the given file, report a progress fraction
 * in (0, 1] and end with result 1. A failing path must end with result 0, which comes only after
 * the retries, hence the longer wait.
 */
package com.fenvira.game;

import static com.fenvira.TestSupport.FILE;
import static com.fenvira.TestSupport.startServer;
import static com.fenvira.TestSupport.unityMessages;
import static com.fenvira.TestSupport.url;
import static com.fenvira.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** downloadResource as the game calls it on the game screen. */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadTest {

    @Test
    public void writesTheFileAndReportsProgressThenFailureAfterRetries() throws Exception {
        HttpServer server = startServer();
        try {
            NKpActivity activity = GameScreenTest.start();
            // The target lies under a res subfolder of the cache directory, and the download
            // writes the file there.
            File file = new File(activity.getCacheDir(), "res/bundle.bin");
            activity.downloadResource(url(server, "/file"), file.getPath());
            waitUntil(10000, () -> unityMessages().contains("NPlatform.DownloadResourceOver: 1"));
            assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
            String progress = "NPlatform.DownloadResourceProcess: ";
            // Takes the first progress message and parses the number after its prefix. Only the
            // range of that number is checked.
            float fraction = Float.parseFloat(unityMessages().stream().filter(m -> m.startsWith(progress))
                    .findFirst().get().substring(progress.length()));
            assertTrue(fraction > 0 && fraction <= 1);

            // The same file path is reused, and only the result 0 message is awaited; the file's
            // contents are not checked afterwards.
            activity.downloadResource(url(server, "/missing"), file.getPath());
            waitUntil(20000, () -> unityMessages().contains("NPlatform.DownloadResourceOver: 0"));
        } finally {
            server.stop(0);
        }
    }
}
