/*
 * A WebView that lays a thin horizontal progress bar across its top edge and drives it from its
 * own chrome client's progress callbacks. The bar fills as a page loads and hides at 100. After
 * showProgressbar(false), every later progress update keeps the bar hidden.
 */
package com.fenvira.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.fenvira.game.NThirdLogin;

public class ProgressWebView extends WebView {

    private ProgressBar progressbar;
    /**
     * Starts true so the bar shows for the first load. It is read only on the next progress
     * callback, so changing it does not alter visibility at once.
     */
    private boolean isShown = true;

    public ProgressWebView(Context context) {
        super(context);
        addProgressbar(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addProgressbar(context);
    }

    private void addProgressbar(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        progressbar = (ProgressBar) inflater.inflate(NThirdLogin.getIdentifier("progress_horizontal", "layout"), null);
        // AbsoluteLayout params place the bar at x=0, y=0, full width and 10 pixels high, so it
        // sits over the top of the page.
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 10, 0, 0);
        progressbar.setLayoutParams(lp);
        addView(progressbar);
        // Setting another chrome client on this view later would replace this one and stop the bar
        // updating.
        setWebChromeClient(new WebChromeClient());
    }

    public void showProgressbar(boolean isShown) {
        this.isShown = isShown;
    }


    public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressbar.setProgress(newProgress);
            if (isShown) {
                // A value of 100 hides the bar. Any lower value shows it again if an earlier load
                // hid it, for example 30 after a finished page.
                if (newProgress == 100) {
                    progressbar.setVisibility(GONE);
                } else {
                    if (progressbar.getVisibility() == GONE)
                        progressbar.setVisibility(VISIBLE);
                }
            } else {
                progressbar.setVisibility(GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

}
