/*
 * Checks the web views the game screen opens: a view placed over the game at given bounds, a
 * separate page activity opened from a URL, and the payment flow that runs through that page's
 * NativeCall bridge and a local PaymentServer. Results reach the game as Unity messages, which the
 * tests read back in order. startedPage turns the intent the game screen started last into a
 * running page, and bridgeOf takes the bridge object the page registered on its WebView.
 */
package com.fenvira.game;

import static com.fenvira.TestSupport.unityMessages;
import static com.fenvira.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fenvira.android.WebPageActivity;
import com.fenvira.util.navigator.NativeCall;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import payserver.PaymentServer;

/** Web views over the game, the web page and the web payment. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    /**
     * This is the message Unity receives when a web payment fails, with code 1.
     */
    static final String FAILED = "NChannel.IAPExternalCall: code=1&msg=支付失败";

    private NKpActivity game;

    @Before
    public void setUp() {
        game = GameScreenTest.start();
    }

    /** The page that the game screen started last. */
    static WebPageActivity startedPage(NKpActivity game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
    }

    public static WebView webViewOf(WebPageActivity page) {
        // The page's WebView is the first child of its webContent container, whose id is looked up
        // by name at run time.
        ViewGroup content = page.findViewById(page.getResources().getIdentifier("webContent", "id", page.getPackageName()));
        return (WebView) content.getChildAt(0);
    }

    private static NativeCall bridgeOf(WebPageActivity page) {
        return (NativeCall) shadowOf(webViewOf(page)).getJavascriptInterface("NativeCall");
    }

    @Test
    public void webViewOverTheGameOpensInPlaceAndCloses() {
        ViewGroup content = game.findViewById(android.R.id.content);
        int views = content.getChildCount();
        // The second openWebView replaces the first rather than adding another view, so the new
        // URL loads at the new margins and size. The last two arguments are not checked here.
        game.openWebView("http://localhost/first", 0, 0, 100, 100, 12, Color.WHITE);
        game.openWebView("http://localhost/news", 10, 20, 300, 200, 14, Color.BLACK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(views + 1, content.getChildCount());
        WebView web = (WebView) content.getChildAt(views);
        assertEquals("http://localhost/news", shadowOf(web).getLastLoadedUrl());
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(List.of(10, 20, 300, 200), List.of(place.leftMargin, place.topMargin, place.width, place.height));

        game.closeWebView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(views, content.getChildCount());
    }

    @Test
    public void webPageLoadsAndBackTellsTheGame() {
        game.OpenWebView("http://localhost/help");
        WebPageActivity page = startedPage(game);
        assertEquals("http://localhost/help", shadowOf(webViewOf(page)).getLastLoadedUrl());
        // Back returns true and finishes the page. With no pay result set, the game receives code
        // 2, the cancel message.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(page.isFinishing());

        game.OpenWebView("http://localhost/pay");
        page = startedPage(game);
        // The looper runs so the pay result is in place before back is pressed. The game then
        // receives code 0 with an empty msg, not the msg that was set.
        bridgeOf(page).setPayResult("code=0&msg=done");
        shadowOf(Looper.getMainLooper()).idle();
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("NChannel.IAPExternalCall: code=2&msg=支付取消", "NChannel.IAPExternalCall: code=0&msg="),
                unityMessages());
    }

    @Test
    public void webPaymentGoesThroughThePaymentServer() throws Exception {
        // Init stores the text that getTranslate returns later. Pay builds the page URL from the
        // role and server names, on the port the PaymentServer below listens on.
        NThirdLogin.Instance().Init("tr");
        NThirdLogin.Instance().Pay("{\"Role_Name\":\"Ann\",\"Server_Name\":\"S1\",\"Order_Id\":\"42\"}");
        Intent intent = shadowOf(game).peekNextStartedActivity();
        assertEquals("http://localhost:18089/thirdPay?nickname=Ann&sname=S1", intent.getStringExtra("url"));
        WebPageActivity page = startedPage(game);
        NativeCall bridge = bridgeOf(page);

        // The server is started after the page already exists. The bridge's payment call still
        // answers with code -1, yet the server keeps the order it received with all four fields.
        PaymentServer server = new PaymentServer(18089);
        server.start();
        try {
            assertEquals("{\"code\":-1,\"msg\":\"fail\"}", bridge.payment("{\"amount\":\"6\"}"));
            String order = server.orders().get(0);
            for (String field : List.of("Role_Name=Ann", "Server_Name=S1", "Order_Id=42", "amount=6")) {
                assertTrue(order, order.contains(field));
            }
            assertEquals("[]", bridge.getProductDetail());
            assertEquals("tr", bridge.getTranslate());
            DisplayMetrics screen = page.getResources().getDisplayMetrics();
            JSONObject device = new JSONObject(bridge.getDeviceInfo());
            assertEquals(screen.widthPixels, device.getInt("width"));
            assertEquals(screen.heightPixels, device.getInt("height"));

            // An empty order detail sends the failure message to the game and finishes the page
            // once the looper runs.
            assertEquals("", bridge.getOrderDetail());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(FAILED), unityMessages());
            assertTrue(page.isFinishing());

            game.OpenWebView("http://localhost:18089/thirdPay");
            // goBack with code 7 on the payment page also ends in the failure message. It arrives
            // asynchronously, hence the wait for a second message.
            bridgeOf(startedPage(game)).goBack("code=7");
            waitUntil(5000, () -> unityMessages().size() == 2);
            assertEquals(List.of(FAILED, FAILED), unityMessages());
        } finally {
            server.stop();
        }
    }
}
