/*
 * Lets the Unity game open and close a WebView laid over its activity. Both entry points hop to
 * the UI thread, and the static mWebView is touched only there. Opening first removes any existing
 * view, so at most one exists at a time.
 */
package com.fenvira.util;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

/**
 * A web view over the game's content, one at a time.
 */
public class NPlatform {
    final static String TAG = "NPlatform";

    private static WebView mWebView;

    public static void OpenWebView(final String url, final int x, final int y, final int w, final int h,
                                   final int textSize, final int color) {
        // Read when the call is made; the view work itself is posted to the activity's UI thread.
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeWebView();
                NLog.d(TAG, "OpenWebView " + url);
                WebView webView = new WebView(activity);
                webView.setBackgroundColor(color);
                webView.getSettings().setDefaultFontSize(textSize);
                // Links open in this view rather than in a browser.
                webView.setWebViewClient(new WebViewClient());
                // Size and margins are in pixels, with x and y offsetting the top-left corner
                // within the content frame.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
                params.leftMargin = x;
                params.topMargin = y;
                activity.addContentView(webView, params);
                webView.loadUrl(url);
                // Kept only after it is added, so removeWebView can later detach it from its
                // parent.
                mWebView = webView;
            }
        });
    }

    public static void CloseWebView() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeWebView();
            }
        });
    }

    private static void removeWebView() {
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            // Cleared so a second close, or the next open, finds nothing to remove.
            mWebView = null;
        }
    }
}
