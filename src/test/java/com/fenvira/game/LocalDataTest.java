/*
 * Checks that the guest id and the local user info survive when their preference files are
 * emptied, because a second copy of each is kept on external storage. setUp marks storage as
 * mounted before starting the game screen so that those copies can be written and read.
 */
package com.fenvira.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Ids and user info kept in preferences and in files on external storage. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
    private NKpActivity activity;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = GameScreenTest.start();
    }

    private void emptyPreferences(String file) {
        activity.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void guestIdIsKeptSetAndCleared() {
        // getUUId creates an id on its first call and returns the same one afterwards, even after
        // KPGuestIdPrefsFile is cleared.
        String id = activity.getUUId();
        assertEquals(id, activity.getUUId());
        emptyPreferences("KPGuestIdPrefsFile");
        assertEquals(id, activity.getUUId());

        activity.setUUId("guest-7");
        assertEquals("guest-7", activity.getUUId());
        // After clearUUId, the next call produces a new id. It must differ from both the id set
        // before and getDeviceId_2, and must then stay stable.
        activity.clearUUId();
        String fresh = activity.getUUId();
        assertNotEquals("guest-7", fresh);
        assertNotEquals(fresh, activity.getDeviceId_2());
        assertEquals(fresh, activity.getUUId());
    }

    @Test
    public void localUserInfoIsKept() {
        // Clearing KPLocalUserInfo must not lose the value, and a later SetLocalUserInfo
        // overwrites the kept copy.
        activity.SetLocalUserInfo("{\"name\":\"Ann\"}");
        assertEquals("{\"name\":\"Ann\"}", activity.GetLocalUserInfo());
        emptyPreferences("KPLocalUserInfo");
        assertEquals("{\"name\":\"Ann\"}", activity.GetLocalUserInfo());
        activity.SetLocalUserInfo("second");
        assertEquals("second", activity.GetLocalUserInfo());
    }
}
