/*
 * Checks the launcher's storage-permission flow. With the permission, it starts the game screen
 * and finishes. When the permission is refused, it offers the exit dialog. When it is refused with
 * no further asking, it opens the app's settings and checks again on return. launch() runs the
 * full lifecycle, during which the launcher requests the permission with request code 8, and
 * deny() answers that request as the system would.
 */
package com.fenvira.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher, as the manifest names it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Drains the queue of started intents and stops at the first one that names NKpActivity.
     * Intents without a component are skipped, and an empty queue gives false.
     */
    private static boolean startedGame(MainActivity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(NKpActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private static void assertStartsGame(MainActivity activity) {
        assertTrue(startedGame(activity));
        assertTrue(activity.isFinishing());
    }

    /**
     * askAgain sets whether the system would still show a rationale. true leads to the exit
     * dialog, and false counts as never ask again, which leads to the settings screen.
     */
    private static void deny(MainActivity activity, boolean askAgain) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, askAgain);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(8, request.requestCode);
        activity.onRequestPermissionsResult(8, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void grantedStartsTheGame() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity activity = launch();
        // peek leaves the intent in the queue, so assertStartsGame can still find it.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        System.out.println("Launch: MainActivity reached " + next.getComponent().getShortClassName());
        assertStartsGame(activity);
    }

    @Test
    public void deniedShowsTheExitDialog() {
        MainActivity activity = launch();
        deny(activity, true);
        assertFalse(startedGame(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to leave the game?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void neverAskAgainOpensSettingsAndChecksOnReturn() {
        MainActivity activity = launch();
        deny(activity, false);
        // The settings screen is started for a result with request code 1001. Granting the
        // permission before the result arrives lets the check on return succeed even though the
        // result code is 0.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        assertStartsGame(activity);
    }

    @Test
    public void backShowsTheExitDialogWhoseOtherButtonChecksAgain() {
        MainActivity activity = launch();
        // This consumes the permission request made at launch without answering it, so the back
        // key is the only input under test.
        shadowOf(activity).getLastRequestedPermission();
        // onKeyDown returns false for back but still shows the exit dialog. The dialog's negative
        // button checks the permission again, which by then has been granted.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertStartsGame(activity);
    }
}
