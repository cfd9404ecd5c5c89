/*
 * Tests ShowMessage's static activity. With none set, showToast and showDialog show nothing. Once
 * an activity is set, a toast appears after the main looper runs, and showDialog opens a new
 * dialog even after the last one was dismissed.
 */
package lk.ag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The message plug-in shows nothing until it has an activity. */
@RunWith(RobolectricTestRunner.class)
public class ShowMessageTest {

    @Test
    public void toastAndDialogAfterSetActivity() {
        // Clears any activity left in the static field by another test.
        ShowMessage.setActivity(null);
        ShowMessage.showToast();
        ShowMessage.showDialog();
        // Runs posted work, so a toast queued on the main thread would be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ShowMessage.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        ShowMessage.showToast();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        ShowMessage.showDialog();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShowMessage.showDialog();
        // A dismissed dialog does not stop showDialog from opening the next one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
