/*
 * Drives the expansion-file download screen against a local HTTP server, and checks how the game
 * screen reads asset bundles from the APK or from a zipped expansion file. setUp starts the
 * server, marks external storage as mounted, starts the game screen and creates the directory
 * where expansion files are saved. Each download test asks the game screen to fetch a path on that
 * server, builds the downloader activity from the intent that call started, and then waits for the
 * screen's text or state to change. tearDown stops the server so the next test can start its own.
 */
package com.fenvira.game;

import static com.fenvira.TestSupport.FILE;
import static com.fenvira.TestSupport.startServer;
import static com.fenvira.TestSupport.url;
import static com.fenvira.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvira.util.NHelper;
import com.google.android.vending.expansion.downloader.Helpers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The expansion file's download screen, and asset bundles from the APK or the expansion file. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionTest {
    private HttpServer server;
    private NKpActivity game;
    private String obbDir;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Storage is marked mounted before the game screen starts, so both the save path and the
        // downloader treat external storage as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        game = GameScreenTest.start();
        obbDir = Helpers.getSaveFilePath(game);
        // The directory is created up front so tests can place expansion files there before any
        // download has run.
        new File(obbDir).mkdirs();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The controller is returned without a lifecycle, so each test picks its own. create() alone
     * is enough for the no-network page, and setup() is used where the download must actually run.
     */
    private ActivityController<NDownloaderActivity> downloader(String path) {
        game.downloadOBB(url(server, path));
        // downloadOBB must start NDownloaderActivity, and the same intent is reused so the
        // activity receives the URL the game passed.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(NDownloaderActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NDownloaderActivity.class, intent);
    }

    private static View view(NDownloaderActivity activity, String id) {
        return activity.findViewById(NHelper.getIdResource(activity, id));
    }

    private static String text(NDownloaderActivity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * The three failure tests share this check: the page must show the given status, show the
     * approveCellular panel and hide the dashboard.
     */
    private static void assertMessagePage(NDownloaderActivity activity, String status) {
        assertEquals(status, text(activity, "statusText"));
        assertEquals(View.VISIBLE, view(activity, "approveCellular").getVisibility());
        assertEquals(View.GONE, view(activity, "downloaderDashboard").getVisibility());
    }

    @Test
    public void downloadsTheMainExpansionFileAndRestarts() throws Exception {
        // Registers 1000 blocks for the save directory, all free and available.
        // withTooLittleSpaceShowsTheNoSpacePage leaves this out and so gets the no-space failure.
        ShadowStatFs.registerStats(obbDir, 1000, 1000, 1000);
        // A version 0 main expansion file stands for an earlier download, and the test expects it
        // to be deleted once the version 1 file is written.
        File old = new File(obbDir, "main.0." + game.getPackageName() + ".obb");
        old.createNewFile();
        NDownloaderActivity activity = downloader("/file").setup().get();
        // The downloader finishes itself when the file is complete, and the wait gives up after 10
        // seconds.
        waitUntil(10000, activity::isFinishing);
        assertFalse(old.exists());
        File obb = new File(obbDir, "main.1." + game.getPackageName() + ".obb");
        assertArrayEquals(FILE, Files.readAllBytes(obb.toPath()));
        assertTrue(text(activity, "progressAsPercentage").matches("\\d+%"));
        // The fraction shows megabytes done over the total, and the total must read 0.10MB for the
        // bytes the server serves.
        assertTrue(text(activity, "progressAsFraction").matches("[\\d.]+MB / 0\\.10MB"));
    }

    @Test
    public void withoutNetworkShowsTheMessagePage() {
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is marked disconnected, so the downloader sees no connection. create()
        // suffices because the message page is already shown at that point.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        NDownloaderActivity activity = downloader("/file").create().get();
        assertMessagePage(activity, "Download paused: no network is available");
    }

    @Test
    public void withTooLittleSpaceShowsTheNoSpacePage() throws Exception {
        NDownloaderActivity activity = downloader("/file").setup().get();
        // No disk stats are registered here, so the free-space check fails. Afterwards the URL
        // must no longer count as downloading.
        waitUntil(5000, () -> text(activity, "statusText").equals("Download failed: not enough free space"));
        assertMessagePage(activity, "Download failed: not enough free space");
        assertFalse(activity.mDownloadManager.isDownloading(url(server, "/file")));
    }

    @Test
    public void aFailingUrlShowsTheFailurePageAfterTheRetries() throws Exception {
        NDownloaderActivity activity = downloader("/missing").setup().get();
        // The failure text for /missing appears only after the downloader has stopped retrying,
        // which is why the wait allows 20 seconds.
        waitUntil(20000, () -> text(activity, "statusText").equals("Download failed"));
        assertMessagePage(activity, "Download failed");
    }

    @Test
    public void pauseCancelsAndResumeStartsAgain() throws Exception {
        ShadowStatFs.registerStats(obbDir, 1000, 1000, 1000);
        NDownloaderActivity activity = downloader("/slow").setup().get();
        // The test waits for the downloading status so that the pause is pressed while the /slow
        // download is under way.
        waitUntil(5000, () -> text(activity, "statusText").equals("Downloading resources"));
        Button pause = (Button) view(activity, "pauseButton");
        pause.performClick();
        assertEquals("Resume", pause.getText().toString());
        assertFalse(activity.mDownloadManager.isDownloading(url(server, "/slow")));
        // The sleep and the idle let work posted by the cancelled download reach the main looper.
        // The message page must still stay hidden, because a pause is not a failure.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view(activity, "approveCellular").getVisibility());

        pause.performClick();
        assertEquals("Pause", pause.getText().toString());
        assertTrue(activity.mDownloadManager.isDownloading(url(server, "/slow")));
        // cancelAll stops the resumed download so that it does not run on after the test ends.
        activity.mDownloadManager.cancelAll();
    }

    @Test
    public void anExpansionFileThatDoesNotOpenGivesNoBundle() throws Exception {
        // This is the version 1 main expansion file at the path the game reads. Filled with text
        // that is not a zip, it makes LoadAssetBundle with true return null.
        File obb = new File(Helpers.generateSaveFileName(game, Helpers.getExpansionAPKFileName(game, true, 1)));
        Files.write(obb.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        assertNull(game.LoadAssetBundle("level1.bundle", true));
    }

    @Test
    public void loadsAssetBundlesFromTheApkAndTheExpansionFile() throws Exception {
        byte[] bundle = "level one".getBytes(StandardCharsets.UTF_8);
        File obb = new File(Helpers.generateSaveFileName(game, Helpers.getExpansionAPKFileName(game, true, 1)));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("assets/level1.bundle"));
            zip.write(bundle);
        }
        // The expansion file is opened some time after HideSplash rather than at once, so the test
        // waits until expansionFile is set.
        game.HideSplash();
        waitUntil(5000, () -> game.expansionFile != null);

        // With true, the name is looked up under assets/ inside the expansion zip; with false, it
        // comes from the APK's own assets, where bundle.unity3d holds the text shown. A missing
        // name gives null either way.
        assertArrayEquals(bundle, game.LoadAssetBundle("level1.bundle", true));
        assertNull(game.LoadAssetBundle("level2.bundle", true));
        assertArrayEquals("asset bundle bytes\n".getBytes(StandardCharsets.UTF_8),
                game.LoadAssetBundle("bundle.unity3d", false));
        assertNull(game.LoadAssetBundle("missing.unity3d", false));
    }
}
