/*
 * Starts the game screen the way the launcher does, then checks its view tree, its immersive mode,
 * its exit dialog, exiting and the signing-key hash. start() is shared with the other test
 * classes, which build their fixtures on it. The splash is the single child of the Unity view
 * until HideSplash removes it through the main looper.
 */
package com.fenvira.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

/** The game screen as MainActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    /**
     * Runs the full lifecycle through resume. It is package-private so the other test classes in
     * the package get the same game screen.
     */
    static NKpActivity start() {
        return Robolectric.buildActivity(NKpActivity.class).setup().get();
    }

    /**
     * The first child of the content frame is the Unity player view, which holds the splash while
     * it is shown.
     */
    private static ViewGroup unityView(NKpActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startsWithTheSplashOverUnityAndItsServices() {
        NKpActivity activity = start();
        assertSame(activity, UnityPlayer.currentActivity);
        ViewGroup unity = unityView(activity);
        assertTrue(unity instanceof UnityPlayer);
        assertEquals(1, unity.getChildCount());
        assertSame(activity.getBillingManager(), NGooglePay.Instance().mBillingManager);
        View decor = activity.getWindow().getDecorView();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0);

        // HideSplash is called twice to check that a second call does no harm. The removal is
        // posted, so the looper must run before the child count drops to zero.
        activity.HideSplash();
        activity.HideSplash();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, unity.getChildCount());
    }

    @Test
    public void verticalSwipeHidesTheBarsAgainThreeSecondsLater() {
        NKpActivity activity = start();
        View decor = activity.getWindow().getDecorView();
        // Clearing the flags stands for the bars being shown after a user swipe.
        decor.setSystemUiVisibility(0);
        long now = SystemClock.uptimeMillis();
        // A 70 pixel upward swipe, from y 100 to 30, counts as vertical: the bars are still shown
        // after two seconds and hidden again at three.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 30, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, decor.getSystemUiVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0);

        decor.setSystemUiVisibility(0);
        // Here the finger moves only 40 pixels, from 100 to 60, and the flags stay cleared even
        // after three seconds. This places the swipe threshold between 40 and 70 pixels.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 60, 0));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, decor.getSystemUiVisibility());
    }

    @Test
    public void exitDialogShowsOneAtATime() {
        NKpActivity activity = start();
        // A second call while the dialog is open must not show another one. A new dialog may
        // appear only after the negative button or a cancel has closed the first, and the positive
        // button finishes the activity.
        activity.showExitDialog();
        activity.showExitDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.showExitDialog();
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        activity.showExitDialog();
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitGameFinishes() {
        NKpActivity activity = start();
        assertFalse(activity.isFinishing());
        activity.ExitGame();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyHashIsTheBase64Sha1OfTheCertificate() throws Exception {
        NKpActivity activity = start();
        // Any bytes can serve as the certificate. The expected value is the Base64 SHA-1 of those
        // bytes computed here, plus the trailing newline that getKeyHash returns.
        byte[] certificate = {1, 2, 3, 4, 5, 6, 7, 8};
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.signatures = new Signature[]{new Signature(certificate)};
        String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate));
        assertEquals(expected + "\n", NGameActivity.getKeyHash());
    }
}
