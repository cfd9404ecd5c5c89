/*
 * Checks how the game screen drives the Play Games client, observing the client and the games
 * calls through what they log under the GoogleApiClient and Games tags. The static connection
 * count is reset before each activity is built, and one test sets it by reflection. A connection
 * failure either starts its resolution for a result, one at a time, or shows a dialog with the
 * error text.
 */
package com.fenvira.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Play Games sign-in, scores, achievements and connection failures on the game screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    private ActivityController<NKpActivity> controller;
    private NKpActivity activity;

    @Before
    public void setUp() {
        // The connection count is static and outlives each activity of the test run.
        ReflectionHelpers.setStaticField(NKpActivity.class, "mConnectionCount", 0);
        controller = Robolectric.buildActivity(NKpActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Collects the messages logged under a tag, in order, so a test can compare the exact sequence
     * of calls.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void connectsOnceAndAgainAfterAStopWhileSignedIn() {
        // A second init must not connect again. Each stop disconnects and each restart reconnects,
        // which gives the five calls in turn.
        activity.InitGooglePlayGames();
        activity.InitGooglePlayGames();
        controller.pause().stop().restart().start().resume();
        controller.pause().stop().restart().start().resume();
        assertEquals(List.of("connect", "disconnect", "connect", "disconnect", "connect"), logs("GoogleApiClient"));
    }

    @Test
    public void aSuspendedConnectionReconnects() {
        activity.InitGooglePlayGames();
        GoogleApiClient client = ReflectionHelpers.getField(activity, "mGoogleApiClient");
        // The client is disconnected by hand before the suspension callback, and the callback must
        // then connect again.
        client.disconnect();
        activity.onConnectionSuspended(1);
        assertEquals(List.of("connect", "disconnect", "connect"), logs("GoogleApiClient"));
    }

    @Test
    public void scoresAndStepsReachGames() {
        activity.AddScoreById("board", 120);
        // 2.9 arrives as 2 steps, so the fraction is dropped when the steps are passed on.
        activity.AddAchievementById("hero", 2.9);
        assertEquals(List.of("submitScore board 120", "setSteps hero 2"), logs("Games"));
    }

    @Test
    public void achievementsOpenOnlyWhenConnected() {
        // The first call only starts connecting and opens nothing. The second call starts the
        // achievements screen with request code 1.
        activity.OpenAchievementView();
        assertEquals(List.of("connect"), logs("GoogleApiClient"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.OpenAchievementView();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started.intent.getAction());
    }

    @Test
    public void aCompletedResolutionConnectsAndAllowsTheNextOne() {
        ReflectionHelpers.setStaticField(NKpActivity.class, "mConnectionCount", 1);
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("sign.in"),
                PendingIntent.FLAG_IMMUTABLE);
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_OK for the resolution's request connects the client and clears the pending state,
        // so the next failure can start its resolution again.
        activity.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        assertEquals(List.of("connect"), logs("GoogleApiClient"));

        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
        assertEquals("sign.in", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aFailureWithoutResolutionShowsItsText() {
        // Without a resolution, the dialog message is the text getErrorString gives for that code.
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
        assertEquals(NKpActivity.getErrorString(ConnectionResult.SERVICE_MISSING),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aResolutionStartsOnce() {
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("sign.in"),
                PendingIntent.FLAG_IMMUTABLE);
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
        // A second failure while the first resolution is still pending starts nothing more, which
        // leaves exactly one started intent.
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("sign.in", started.intent.getAction());
        assertEquals(1, started.requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
