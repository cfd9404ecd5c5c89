package com.fenvira.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** An analytics event with its parameters, as the game screen sets analytics up. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void firebaseEventHandsOnTheWellFormedParameters() {
        GameScreenTest.start();
        NAnalytics.Instance().firebaseEvent("level_up", "level=3\nscore=120\nbad");
        assertEquals("level_up level=3 score=120", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }
}
