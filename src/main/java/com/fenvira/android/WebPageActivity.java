/*
 * Loads a URL in a ProgressWebView and sends a payment result string to Unity before finishing.
 * The URL comes from the url extra, or else from the param of a NavigatorAction parsed with Gson
 * from action_string. A NativeCall JavaScript interface is built with this activity and MyHandler.
 * MyHandler's messages store the result and product info, show or close a loading dialog, or
 * finish. Load errors, the back key and message 99 all end in goBack. A code=7 result first asks a
 * server for order details on a worker thread, then returns code=0 or code=1.
 */
package com.fenvira.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.fenvira.game.NThirdLogin;
import com.fenvira.util.HttpUtil;
import com.fenvira.util.NLog;
import com.fenvira.util.navigator.NativeCall;
import com.fenvira.util.navigator.NavigatorAction;
import com.fenvira.util.navigator.NavigatorListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPageActivity extends Activity implements NavigatorListener {

    private static final String TAG = "WebPageActivity";

    protected Activity mActivity;
    protected Context mContext;

    private LinearLayout webContent;
    private ProgressWebView mWebView;

    private ProgressDialog dialog;

    private String mUrl;

    /**
     * Set by message 1. While it has not been replaced, the back key sends the code=2 cancel
     * string instead.
     */
    private String payResult = "";

    /**
     * Replaces the msg part of any code=0 result in goBack. It is set by message 4 or by
     * VerifyOrder from the server reply.
     */
    private String productInfo = "";

    /**
     * Created with the no-argument Handler constructor while the activity is constructed, so it is
     * bound to that thread's Looper and handleMessage runs there.
     */
    private MyHandler handler = new MyHandler();

    /**
     * True while a delayed dismiss is pending, so closeLoading starts at most one
     * DelayedCloseLoading thread until the dialog is dismissed.
     */
    private boolean isClose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        setContentView(NThirdLogin.getIdentifier("webview", "layout"));
        initView();
        processNavigation();
        productInfo = "";
    }

    private void initView() {
        webContent = (LinearLayout) findViewById(NThirdLogin.getIdentifier("webContent", "id"));
        mWebView = new ProgressWebView(getApplicationContext());
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        webContent.addView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // setDisplayZoomControls exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.getSettings().setDisplayZoomControls(false);
        }
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                NLog.d(TAG, "webView onReceivedError");
                // Any load error ends the activity with the code=1 failure string, whatever the
                // page state.
                String json = "code=1&msg=支付失败";
                goBack(json);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                NLog.d(TAG, "webView shouldOverrideUrlLoading");
                // Every link is loaded in this same WebView. Returning true tells WebView the app
                // has handled the URL itself.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                NLog.d(TAG, "webView onPageFinished");
                closeLoading();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                NLog.d(TAG, "webView onPageStarted");
                // Because showLoading does nothing while a dialog exists, a chain of redirects
                // shows a single dialog.
                showLoading("", "Loading...");
            }


        });
        // Page script reaches this object as NativeCall. It is constructed with this activity and
        // the handler.
        mWebView.addJavascriptInterface(new NativeCall(this, handler), "NativeCall");
    }

    private void reload() {
        // If neither extra yields a URL, mUrl is null and nothing loads. An empty string still
        // reaches loadUrl.
        if (mUrl != null && mWebView != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    void showLoading(String title, String msg) {
        NLog.d(TAG, "showLoading");
        // Only one dialog exists at a time. While one is open, a new title and message are
        // ignored.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            if (!TextUtils.isEmpty(msg)) {
                dialog.setMessage(msg);
            }
            dialog.setCancelable(true);
            dialog.show();
            isClose = false;
        }
    }

    void closeLoading() {
        NLog.d(TAG, "closeLoading");
        // Dismissal is deferred to a new thread. isClose stops a second thread from starting while
        // one waits.
        if (dialog != null && !isClose) {
            isClose = true;
            new Thread(new DelayedCloseLoading()).start();
        }
    }

    /**
     * Sleeps 600 ms, then dismisses and clears the dialog. If interrupted, the dialog and
     * isClose=true both remain, so closeLoading does nothing until closeLoadingNoSleep clears
     * them.
     */
    class DelayedCloseLoading implements Runnable {

        public void run() {
            try {
                Thread.sleep(600);
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                isClose = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismisses immediately without a thread. goBack uses it before finishing, and message 3 uses
     * it too.
     */
    void closeLoadingNoSleep() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            isClose = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the view before destroying it. Nulling the field turns any later reload into a
        // no-op.
        if (webContent != null && mWebView != null) {
            webContent.removeView(mWebView);
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never walks the WebView history. It always ends the activity through goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String json = "";
            if (payResult != "") {
                json = payResult;
            } else {
                json = "code=2&msg=支付取消";
            }
            goBack(json);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void processNavigation() {

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        // action_string is used only when url is null or empty. A Gson parse failure is swallowed
        // and leaves url unchanged, and an action with a null param yields an empty string.
        if (TextUtils.isEmpty(url)) {
            String actionData = intent.getStringExtra("action_string");
            if (actionData != null) {
                NavigatorAction action = null;
                try {
                    action = new Gson().fromJson(actionData, NavigatorAction.class);
                } catch (Exception e) {
                }
                if (action != null) {
                    url = action.getParam();
                    if (url == null) {
                        url = "";
                    }
                }
            }
        }

        mUrl = url;

        reload();

    }

    @Override
    public void handleNavigation(NavigatorAction action) {

        // Each navigation opens a new WebPageActivity on top of this one, with the action's param
        // as its url extra.
        Intent intent = new Intent(this, WebPageActivity.class);
        intent.putExtra("url", action.getParam());
        startActivity(intent);

    }

    void goBack(String json) {
        // Matching is by substring. A string containing code=7 goes to server verification. One
        // containing code=0 is rebuilt, so code=0&msg=x with productInfo P becomes code=0&msg=P.
        if (json.indexOf("code=7") > -1) {
            new Thread(new VerifyOrder()).start();
        } else {
            if (json.indexOf("code=0") > -1) {
                json = "code=0&msg=" + productInfo;
            }
            closeLoadingNoSleep();
            // Sends the string to the Unity object NChannel, method IAPExternalCall, then closes
            // this activity.
            UnityPlayer.UnitySendMessage("NChannel", "IAPExternalCall", json);
            finish();
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1 stores a result for the back key. 2 shows a dialog from JSON with title and
            // content keys; if either key is missing, the JSONException is caught and no dialog
            // appears. 3 closes the dialog, 4 stores product info and 99 finishes with msg.obj.
            // Other codes are ignored.
            if (msg.what == 1) {
                payResult = String.valueOf(msg.obj);
            } else if (msg.what == 2) {

                String json = String.valueOf(msg.obj);
                String title = "";
                String content = "";
                try {
                    JSONObject object = new JSONObject(json);
                    title = object.getString("title");
                    content = object.getString("content");
                    showLoading(title, content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (msg.what == 3) {
                closeLoadingNoSleep();
            } else if (msg.what == 4) {
                productInfo = String.valueOf(msg.obj);
            } else if (msg.what == 99) {
                goBack(String.valueOf(msg.obj));
            }
        }

    }

    class VerifyOrder implements Runnable {

        public void run() {
            // Gives this worker thread a Looper, which Handler-based objects created on it need.
            // Looper.loop at the end keeps the thread processing messages after goBack.
            Looper.prepare();

            String retCode = "";
            HashMap<String, String> maps = NThirdLogin.Instance().GetProductMap();
            // Without an Order_Id entry no request is made and retCode stays empty. An empty
            // retCode reaches the success branch below, which sets productInfo to "" and sends
            // code=0&msg= with nothing after it.
            if (maps.containsKey("Order_Id")) {

                showLoading("", "Loading...");

                String referenceId = maps.get("Order_Id");
                String transmitUrl = NThirdLogin.getStringResources("transmiturl", "");
                // For example, a base B and id 42 give B/orderDetail?referenceId=42.
                String url = transmitUrl + "/orderDetail?referenceId=" + referenceId;

                try {
                    retCode = HttpUtil.sendGet(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                closeLoadingNoSleep();
            }

            // Only an exact fail reply reports failure. success clears productInfo, and any other
            // body becomes productInfo and is sent as the msg of the code=0 result.
            if (retCode.equals("fail")) {
                retCode = "code=1&msg=支付失败";
            } else {
                if (retCode.equals("success")) {
                    productInfo = "";
                } else {
                    productInfo = retCode;
                }
                retCode = "code=0&msg=支付成功";
            }
            goBack(retCode);

            Looper.loop();
        }
    }


}
