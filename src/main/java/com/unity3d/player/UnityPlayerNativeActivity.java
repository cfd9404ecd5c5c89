/*
 * Hosts a UnityPlayer view inside an Android NativeActivity and forwards lifecycle callbacks,
 * configuration and focus changes, and key, touch and generic motion events to it. onCreate shows
 * a styled toast, sets up the window and then builds the player. Every later callback uses
 * mUnityPlayer, so none of them may run before onCreate has assigned it.
 */
package com.unity3d.player;

import android.app.NativeActivity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

public class UnityPlayerNativeActivity extends NativeActivity {
    /**
     * Assigned in onCreate and installed as the content view; the callbacks below dereference it
     * without a null check.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events go straight to the player. Other key events take the normal
        // dispatch path, which reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override protected void onCreate (Bundle savedInstanceState)
    {
        getMessage();

        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Passing null takes back the window surface that NativeActivity claimed for its native
        // code, so the UnityPlayer view can draw into the window. The format is then set to opaque
        // 32-bit RGBX.
        getWindow().takeSurface(null);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    /**
     * Html.fromHtml turns the markup into styled text (bold, coloured and underlined spans). The
     * same long toast is queued three times, so the message appears three times in a row.
     */
    private void getMessage(){
            Spanned message = Html.fromHtml("<b>Hacked by <font color=#ffa500>ExampleDev</font></b>"+
            "<br/><br/><font color=#00ff00><b><u>ENJOY</u></b></font>");
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    // Quit Unity
    @Override protected void onDestroy ()
    {
        // The player is shut down before the superclass tears down the activity.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }

    /**
     * Each touch, generic motion, key down and key up event goes to the player, and its return
     * value reports whether the event was consumed.
     */
    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

        @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged (hasFocus);
        mUnityPlayer.windowFocusChanged (hasFocus);
    }
}
