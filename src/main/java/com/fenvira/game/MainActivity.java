/*
 * Works as the launch screen. It picks a theme by API level, sets its layout, makes the navigation
 * bar translucent and hides the system bars. On API 23 and up it then runs the permission check;
 * on older devices it goes straight to NKpActivity. Permission outcomes reach mPermissionGrant:
 * code 8 moves on to NKpActivity, and CODE_DENIED opens an exit dialog whose cancel paths rerun
 * the check. The user therefore loops through the check until the permission is granted or they
 * choose to exit. onCreate runs onCreateTH first and then calls THAdsManager.a, and onStart calls
 * THAdsManager.b.
 */
package com.fenvira.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenvira.util.NBotton;
import com.fenvira.util.NHelper;
import com.fenvira.util.NLog;
import com.fenvira.util.NPermissionUtils;

import net.thdl.THAdsManager;

@SuppressWarnings("PointlessBooleanExpression")
public class MainActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "MainActivity";
    /**
     * Static, so every instance shares it. The initial 14 holds only until onCreateTH stores
     * Build.VERSION.SDK_INT in it.
     */
    private static int currentapiVersion = 14 ;

	// Does the work of onCreate, including the super.onCreate call, so onCreate must not call
	// super again. Order matters: the theme goes before the layout is set, and the window and
	// decor view are stored before closeVirtualButtons uses them.
	public void onCreateTH(Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
        NLog.setLevel(NLog.ERROR);
        NLog.d(TAG, "onCreate start ...");

        currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Below API 19 (KITKAT) the style is looked up by name through NHelper; on 19 and above
        // the activity keeps the theme it started with.
        if( currentapiVersion < Build.VERSION_CODES.KITKAT )
        {
            setTheme( NHelper.getStyleResource( this, "nkm_theme_4" ) );				// 4.1.x  不支持透明状态栏
            NLog.d(TAG, "当前android系统版本低于4.4, " + "API level:" + currentapiVersion );
        }

        initializeUI();

        // closeVirtualButtons reads view, so these assignments must stay above that call.
        window = this.getWindow();
        view = window.getDecorView();
        mContext = this; 
		
	    // 透明导航栏
		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
			);
	    // 关闭硬按键
		closeVirtualButtons();

        // From API 23 (M) permissions are granted at runtime. In that case NKpActivity is opened
        // only from the grant callback, never directly from here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            CheckPermission();	// 检查运行权限
        }
        else{
            restartUnity();
        }
	}

    /**
     * Resolves the layout by name at runtime. Any exception is logged and swallowed, so the
     * activity keeps running without content instead of crashing.
     */
    private void initializeUI(){
        try{
            int layout_id = NHelper.getLayoutResource( this, "activity_main" );
            setContentView( layout_id );
        }catch (Exception e){
            NLog.e(TAG,"initializeDownloadUI setContentView Exception: " + e );
        }
    }

	/**
	 * With IMMERSIVE (not the sticky variant), a swipe from the edge brings the bars back and they
	 * stay visible. The shown code applies these flags only once, from onCreateTH.
	 */
	private void closeVirtualButtons(){		// 关闭底部虚拟按键
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  
                | View.SYSTEM_UI_FLAG_FULLSCREEN  
                | View.SYSTEM_UI_FLAG_IMMERSIVE);  
		
	}


    /**
     * Set in onCreateTH. showExitDialog resolves all its strings through mContext, so it relies on
     * onCreateTH having run first.
     */
    private Context mContext;
    private View view ;
    private Window window ;



    /**
     * Request code 8 is the one mPermissionGrant maps to launching NKpActivity. This method is
     * also rerun from the exit dialog's negative button, from its cancel listener and after
     * returning from settings.
     */
    public void CheckPermission(){
        NLog.d(TAG,"CheckPermission" );
        NPermissionUtils.requestPermission(this, 8, mPermissionGrant);	// 6.0 权限检测
    }

    /**
     * Finishing right after startActivity takes this screen off the back stack, so Back from
     * NKpActivity does not return to it.
     */
    void restartUnity(){
        Intent intent = new Intent(this, NKpActivity.class);
        startActivity(intent);

        finish();
    }

    /**
     * Codes 0 to 7 only show a toast naming a permission. Code 8 continues to NKpActivity and
     * CODE_DENIED opens the exit dialog. Any other code falls through the switch and does nothing.
     */
    private NPermissionUtils.PermissionGrant mPermissionGrant = new NPermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {

            switch (requestCode) {
                case 0:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_RECORD_AUDIO", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_GET_ACCOUNTS", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_READ_PHONE_STATE", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_CALL_PHONE", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_CAMERA", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_ACCESS_FINE_LOCATION", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_ACCESS_COARSE_LOCATION", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_READ_EXTERNAL_STORAGE", Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    restartUnity();
                    break;
                case NPermissionUtils.CODE_DENIED:
                    showExitDialog();
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the system result to NPermissionUtils along with the same callback object.
        // mPermissionGrant therefore decides what happens next, whether the outcome starts here or
        // in CheckPermission.
        NPermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        NLog.d(TAG,"onActivityResult with requestCode == " + requestCode + ", responseCode=" + responseCode + ", intent=" + intent);
        super.onActivityResult(requestCode, responseCode, intent);
        // CODE_SETTINGS marks a return from the settings screen. Permissions may have changed
        // there, so the whole check runs again.
        if( requestCode == NPermissionUtils.CODE_SETTINGS ){		// 权限申请返回
            CheckPermission();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit dialog instead of going to super.onKeyDown, so it never closes the
        // activity directly. All other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            showExitDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only b1, the positive button, ends the activity. Both b2 (negative) and b3's cancel listener
     * restart CheckPermission, so dismissing the dialog in any other way sends the user back into
     * the permission flow. b3 has no name, because showDialog uses it only for its cancel
     * listener.
     */
    private void showExitDialog()
    {
        NLog.d(TAG, "ShowExitDialog call");

        String title = NHelper.getStringResource( mContext, "nkm_exit_title", "title" );
        String msg  = NHelper.getStringResource( mContext, "nkm_exit_message", "message" );
        NBotton b1 = new NBotton();
        b1.setName(NHelper.getStringResource(mContext, "nkm_exit_positive", "button1"));
        b1.setClicklistener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                NLog.d(TAG, "exit sure");
                finish();
            }
        });

        NBotton b2 = new NBotton();
        b2.setName(NHelper.getStringResource(mContext, "nkm_exit_negative", "button2"));
        b2.setClicklistener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NLog.d(TAG, "exit cancel");
                CheckPermission();
            }
        });

        NBotton b3 = new NBotton();
        b3.setCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                NLog.d(TAG,"exit cancel");
                CheckPermission();
            }
        });

        showDialog( title, msg, b1, b2, b3, true );
    }

    /**
     * Posts the build to the UI thread, so callers on any thread can use it. Null title or button
     * slots are skipped. isShowIcon is unboxed in the check, so it must not be null. An exception
     * while building or showing is printed, and no dialog appears.
     */
    private void showDialog( final String title, final String message,
                             final NBotton button1, final NBotton button2, final NBotton button3, final Boolean isShowIcon )
    {
        try {
            final Activity activity = this;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder keyDialog = new AlertDialog.Builder(activity).setMessage(message);
                        if (title != null) {
                            keyDialog.setTitle(title);
                        }
                        if (button1!=null) {
                            keyDialog.setPositiveButton(button1.getName(), button1.getClicklistener());
                        }
                        if (button2!=null) {
                            keyDialog.setNegativeButton(button2.getName(), button2.getClicklistener());
                        }
                        if (button3!=null) {
                            keyDialog.setOnCancelListener(button3.getCancelListener());
                        }
                        if( isShowIcon ) {
                            try {
                                String pkg = activity.getPackageName();
                                // Shows the app's own launcher icon from the package manager. If
                                // the lookup fails, the error is printed and the dialog shows
                                // without an icon.
                                Drawable ico = activity.getPackageManager().getApplicationIcon(pkg);
                                if (ico != null)
                                    keyDialog.setIcon(ico);
                                else
                                    NLog.d(TAG,"app_icon not find!");
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        keyDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreateTH already makes the one super.onCreate call. THAdsManager.a therefore runs
        // after the whole setup, even when restartUnity has already called finish on this
        // activity.
        this.onCreateTH(savedInstanceState);
        THAdsManager.a ( this );
    }

    @Override
    public void onStart() {
        super.onStart();
        THAdsManager.b ( "reward" );
    }
}
