/*
 * Tests that NavigatorMap turns a WEB_BROWSER_ACTION into a started WebPageActivity whose intent
 * carries the action and whose WebView loads the param. It also checks that an unknown action code
 * starts nothing, and that a page already of the target class gets a plain url extra instead of
 * the action. A second test checks that makeActionJsonString output parses back to the same fields
 * and that text which is not JSON parses to null.
 */
package com.fenvira.util.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvira.android.WebPageActivity;
import com.fenvira.game.NKpActivity;
import com.fenvira.game.WebTest;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Navigation to the web page by action. */
@RunWith(RobolectricTestRunner.class)
public class NavigatorMapTest {

    @Test
    public void navigatesToTheWebPageWhichLoadsTheParam() {
        NKpActivity game = Robolectric.buildActivity(NKpActivity.class).setup().get();
        NavigatorAction action = NavigatorMap.makeAction(NavigatorMap.WEB_BROWSER_ACTION, 0, 0, "http://localhost/a");
        NavigatorMap.getInstance().navigate(action, game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://localhost/a", NavigatorMap.getAction(intent).getParam());
        // makeIntent builds the same target that navigate starts, without starting it.
        assertEquals(intent.getComponent(), NavigatorMap.getInstance().makeIntent(action, game).getComponent());

        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        assertEquals("http://localhost/a", shadowOf(WebTest.webViewOf(page)).getLastLoadedUrl());

        // An action code with no mapping starts no activity.
        NavigatorMap.getInstance().navigate(NavigatorMap.makeAction(12345, 0, 0, "http://localhost/b"), game);
        assertNull(shadowOf(game).getNextStartedActivity());

        // From a web page to its own class: the page handles the action.
        NavigatorMap.getInstance().navigate(NavigatorMap.makeAction(NavigatorMap.WEB_BROWSER_ACTION, 0, 0, "http://localhost/c"), page);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("http://localhost/c", next.getStringExtra("url"));
        // The new intent carries the url but no serialized action.
        assertNull(next.getStringExtra(NavigatorMap.JUMP_ACTION));
    }

    @Test
    public void actionJsonReadsBackTheSame() {
        String json = NavigatorMap.makeActionJsonString(NavigatorMap.WEB_BROWSER_ACTION, 1, 2, "p", "d", "e");
        Gson gson = new Gson();
        // Comparing the Gson output checks every field without relying on equals.
        assertEquals(gson.toJson(NavigatorMap.makeAction(NavigatorMap.WEB_BROWSER_ACTION, 1, 2, "p", "d", "e")),
                gson.toJson(NavigatorMap.parseJsonToAction(json)));
        assertNull(NavigatorMap.parseJsonToAction("not json"));
    }
}
