/*
 * Checks that NLog's level works as a bit mask that filters d, i, w and e one bit at a time, and
 * that Error, Info and Warning still reach the game's messages at level NONE. Each test changes
 * the shared static level, so restoreLevel puts ALL back after every test.
 */
package com.fenvira.util;

import static org.junit.Assert.assertEquals;

import com.fenvira.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** Log levels, and the messages that go to the game's log object. */
@RunWith(RobolectricTestRunner.class)
public class NLogTest {

    @After
    public void restoreLevel() {
        NLog.setLevel(NLog.ALL);
    }

    @Test
    public void levelsFilterByEveryBit() {
        NLog.setLevel(NLog.WARN | NLog.ERROR);
        NLog.d("tag", "d");
        NLog.i("tag", "i");
        NLog.w("tag", "w");
        NLog.e("tag", "e");
        // Only w and e pass WARN|ERROR, which gives two entries with w logged first.
        assertEquals(2, ShadowLog.getLogsForTag("tag").size());
        assertEquals("w", ShadowLog.getLogsForTag("tag").get(0).msg);

        NLog.setLevel(NLog.NONE);
        // NONE clears every bit, so even an error is dropped.
        NLog.e("quiet", "e");
        assertEquals(0, ShadowLog.getLogsForTag("quiet").size());
    }

    @Test
    public void errorInfoAndWarningReachTheGameWhateverTheLevel() {
        NLog.setLevel(NLog.NONE);
        NLog.Error("a");
        NLog.Info("b");
        NLog.Warning("c");
        assertEquals(Arrays.asList("NLogManagerHelper.LogError: a", "NLogManagerHelper.LogInfo: b",
                "NLogManagerHelper.LogWarning: c"), TestSupport.unityMessages());
    }
}
