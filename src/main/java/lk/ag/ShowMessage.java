/*
 * Shows a fixed message either as a toast or as an alert dialog, using the Activity that was
 * stored beforehand. setActivity must be called first; until then showDialog and showToast return
 * without showing anything. Both paths read the message texts, alignments, theme and duration from
 * shared static fields at the moment of each call. showDialog rebuilds the dialog builder every
 * time and keeps it in the static dialog field.
 */
package lk.ag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * This plug-in allows you to show the message using Toast or Dialog.
 *
 * It should be noted that all UI methods have to run on the UI Thread.
 */
public class ShowMessage
{

    /**
     * Static, so every caller shares one activity, and it stays referenced until it is replaced.
     */
    private static Activity activity;
    private static AlertDialog.Builder dialog;
    private static String toastMessage = "Modded by ExampleDev";
    private static String dialogMessage = "ENJOY";
    private static String dialogTitle = "Hyper Heroes Marble Like RPG";
    private static String dialogButton = "Continue";
    private static int dialogAlignment = Gravity.CENTER;
    /**
     * NO_GRAVITY leaves the toast at its default position.
     */
    private static int toastAlignment = Gravity.NO_GRAVITY;
    /**
     * Only values above zero are passed to the builder as a theme resource, so -1 selects the
     * default theme.
     */
    private static int dialogTheme = -1;
    private static int toastDuration = Toast.LENGTH_LONG;

    /**
     * Stores the Activity object.
     *
     * @param activity Game Activity object.
     */
    public static void setActivity (Activity activity) {
        ShowMessage.activity = activity;
        Log.d("ShowMessage", "setActivity() called");
    }

    /**
     * Creates a dialog which can be shown later.
     */
    private static void createDialog () {
        Log.d("ShowMessage", "Starting createDialog()");

        if (activity == null)
            return;

        // This local shadows the static field. The field is assigned only at the end, so the early
        // return above leaves any earlier builder in place.
        AlertDialog.Builder dialog;

        if (dialogTheme > 0) {
            dialog = new AlertDialog.Builder(activity, dialogTheme);
        } else {
            dialog = new AlertDialog.Builder(activity);
        }

        TextView message = new TextView(activity);

        message.setText(dialogMessage);
        // Makes web addresses in the message tappable.
        Linkify.addLinks(message, Linkify.WEB_URLS);
        message.setGravity(dialogAlignment);
        message.setPadding(20, 20, 20, 10);

        dialog.setView(message);

        // The custom title is added only when dialogTitle is neither null nor empty; otherwise the
        // dialog has no title.
        if (!TextUtils.isEmpty(dialogTitle)) {
            TextView title = new TextView(activity);

            title.setText(dialogTitle);
            title.setTextSize(20);
            title.setGravity(dialogAlignment);
            title.setPadding(20, 20, 20, 0);

            dialog.setCustomTitle(title);
        }

        // With a null listener, the button simply dismisses the dialog.
        dialog.setNeutralButton(dialogButton, null);

        ShowMessage.dialog = dialog;

        Log.d("ShowMessage", "Dialog has been created");
    }

    /**
     * Shows the dialog created with {@link #createDialog()}.
     */
    public static void showDialog () {
        Log.d("ShowMessage", "Starting showDialog()");

        // Built anew each time: its views can belong to one dialog only.
        createDialog();

        if (dialog == null)
            return;

        dialog.show();

        Log.d("ShowMessage", "Done showing the dialog");
    }

    /**
     * Shows the toast with message.
     */
    public static void showToast () {
        Log.d("ShowMessage", "Starting showToast()");

        // Copying the fields into locals lets the Runnable use the values as of this call, even if
        // the fields change before it runs on the UI thread.
        Activity ctx              = activity;
        final int duration        = toastDuration;
        final int gravity         = toastAlignment;
        final String show_message = toastMessage;

        // Nothing is shown without an activity or when the message is null or empty.
        if ((ctx == null) || TextUtils.isEmpty(show_message))
            return;

        activity.runOnUiThread(new Runnable() {

            @Override
            @SuppressLint("ShowToast")
            public void run () {
                Toast toast = Toast.makeText(ctx, show_message, duration);

                // The gravity is applied with zero offsets, and only when one has been set.
                if (gravity != Gravity.NO_GRAVITY)
                    toast.setGravity(gravity, 0, 0);

                toast.show();
            }
        });

        // Logged once the toast is posted, which can be before it actually appears.
        Log.d("ShowMessage", "Done showing the toast");
    }

}
