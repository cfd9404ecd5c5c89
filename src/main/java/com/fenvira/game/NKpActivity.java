/*
 * Adds to the game activity Google Play Games sign-in, leaderboards and achievements, in-app
 * billing setup, a splash view, immersive full-screen mode and the loading of asset bundles from
 * the APK or its expansion zip. onCreate shows the splash, builds the Games client, starts
 * Firebase and hands a BillingManager to the NGooglePay singleton. HideSplash removes the splash
 * and, one second later on a timer thread, opens the expansion zip that LoadAssetBundle reads
 * from. Play Games connects through ConnectingGames, which is gated by a stored preference flag,
 * and then through retryConnecting, which is gated by mConnectionCount.
 */
package com.fenvira.game;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.fenvira.util.GuestId;
import com.fenvira.util.NBotton;
import com.fenvira.util.NHelper;
import com.fenvira.util.NLog;
import com.fenvira.util.NSharedPreference;
import com.fenvira.util.billing.BillingManager;
import com.fenvira.util.billing.Controller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for the Games client's connection results, registered when the client
 * is built in onCreate.
 */
public class NKpActivity extends NGameActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	// 游戏状态标识 是否是第一次加载
	private boolean mIsFirst = true;
	// Request code to use when launching the resolution activity
	protected static final int REQUEST_CODE_RESOLUTION = 1;
	/**
	 * Shares the value 1 with REQUEST_CODE_RESOLUTION, so onActivityResult handles a result from
	 * the achievements screen in the same branch as a sign-in resolution.
	 */
	protected static final int REQUEST_ACHIEVEMENTS = 1;
	// Google client to communicate with Google
	private GoogleApiClient mGoogleApiClient;
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Static, so it survives activity recreation. retryConnecting connects only while this is 0;
	 * a connection or a completed sign-in resets it.
	 */
	private static int mConnectionCount = 0;
	/**
	 * Set while a resolution activity is pending, so onConnectionFailed does not start a second
	 * one; retryConnecting clears it.
	 */
	private boolean mIsInResolution;

	/**
	 * Static, and set to the device's API level in each onCreate.
	 */
	private static int currentapiVersion = 14;
	private Window window;
	private View view;

	/**
	 * The splash view added over the Unity player. It is null once hidden, and HideSplash checks
	 * that to do nothing on a repeated call.
	 */
	private View bgView = null;
	protected AssetManager assetManager;

	// billing
	private BillingManager mBillingManager;
	private Controller mController;
	
	public BillingManager getBillingManager() {
		return mBillingManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentapiVersion = Build.VERSION.SDK_INT;
		// Below API 19 (KitKat), a separate theme, looked up by name, is applied.
		if (currentapiVersion < Build.VERSION_CODES.KITKAT) {
			setTheme(NHelper.getStyleResource(this, "nkm_theme_4"));
			NLog.d(TAG,"当前android系统版本低于4.4, API level:"+currentapiVersion);
		}
		ShowSplash();
		
		window = getWindow();
		view = window.getDecorView();
		// The view field must be set before closeVirtualButtons runs, because that method applies
		// its flags through it.
		window.setFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		//关闭虚拟按键
		closeVirtualButtons();
		
		 // GooglePlayGames
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).build();
		
		//firebase
		NFirebase.Instance().Init(this);
		
		// billing, GP in-pp listener, add self for status callback 
		mController = new Controller(this);
		// Purchase updates go to the Controller's listener. The same manager then backs
		// NGooglePay, so a recreated activity replaces the manager that the singleton uses.
		mBillingManager = new BillingManager(this, mController.getUpdateListener());

		NGooglePay.Instance().Init(mBillingManager);
    }
	
    /**
     * Scheduled by HideSplash when it removes a splash. It runs on the Timer's own thread, which
     * is why expansionFile is volatile.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
			NLog.d(TAG,"TimerTask InitExpansion");
            InitExpansion();
        }
    };

	protected volatile ZipResourceFile expansionFile = null;

	/**
	 * Opens the main expansion file for the current version code, with patch version 0. On an
	 * IOException, expansionFile keeps its previous value.
	 */
	void InitExpansion() {
		try {
			expansionFile = APKExpansionSupport.getAPKExpansionZipFile(this, GetVersionCode(), 0);
		} catch (IOException e) {
			NLog.e(TAG, "init Expansion error : " + e.getMessage());
		}
	}

	/**
	 * Removes any existing splash first, so only one is attached. A layout or inflation failure is
	 * only logged.
	 */
	void ShowSplash() {
		try {
			if( bgView != null){
				mUnityPlayer.removeView(bgView);
			}
			bgView = LayoutInflater.from(this).inflate(NHelper.getLayoutResource(this, "activity_splash"), null);
			mUnityPlayer.addView(bgView);
		} catch (Exception e) {
			NLog.e(TAG, "Exception while load splash:" + e.toString());
		}
	}
	public void HideSplash() {
		NLog.d(TAG, "HideSplash");
		// Returns at once when there is no splash, so the expansion timer is scheduled only when a
		// splash is actually removed.
		if( bgView ==null ) return;
		// Posted to the main looper, because views may only be changed on the UI thread and the
		// caller's thread is not known here.
		Handler handler = new Handler(Looper.getMainLooper());
		//Now we can access UI elements
		handler.post(new Runnable() {
			@Override
			public void run() {
				NLog.d(TAG, "HideSplash run");
				// A second HideSplash posted before the first ran finds the splash gone.
				if( bgView ==null ) return;
				mUnityPlayer.removeView(bgView);
				bgView = null;
				// The expansion file is opened 1000 ms later, off the UI thread.
				// LoadOBBAssetBundleImpl opens it itself if it is asked for data before then.
				new Timer().schedule(task, 1000);
			}
		});

	}
	
	//关闭虚拟按键
	private void closeVirtualButtons(){
		// Non-sticky immersive mode: the bars come back when the user swipes from an edge, so
		// onTouchEvent and onResume apply these flags again.
		int nFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE;
		view.setSystemUiVisibility(nFlag);
	}

	/**
	 * Touch Y positions at press and at release, used to detect a vertical swipe.
	 */
	float y1 = 0;
	float y2 = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            y1=event.getY();
            break;
		case MotionEvent.ACTION_UP:
			y2=event.getY();
			// A vertical move of more than 50 pixels in either direction hides the bars again 3000
			// ms later. For example, a press at 400 and a release at 320 is a move of 80 and
			// triggers it; a move of 30 pixels does not.
			if(y1-y2>50 || y2-y1>50){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						closeVirtualButtons();
					}
				}, 3000);
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The first resume follows onCreate, so it skips connecting. Later resumes try to connect,
		// subject to the flag checked in ConnectingGames.
		if (mIsFirst) {
			mIsFirst = false;
		} else {
			ConnectingGames();
		}
		//关闭虚拟按键
		closeVirtualButtons();
		// query purchased for Google In-App Billint 
		if( NGooglePay.Instance().IsIngame() ){
			// Runs only after the game has called queryPurchased once; from then on, purchases are
			// queried again each time the activity resumes.
			mBillingManager.queryPurchases();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		NLog.d(TAG, "onActivityResult with requestCode == " + requestCode + ", responseCode=" + responseCode + ", intent=" + intent);

		// A successful resolution resets the count, so retryConnecting is allowed one more connect
		// attempt.
		if (requestCode == REQUEST_CODE_RESOLUTION) {
			if (responseCode == RESULT_OK) {
				mConnectionCount = 0;
				retryConnecting();
			} 
		}
		// A RESULT_RECONNECT_REQUIRED result from the resolution disconnects the client.
		if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED && requestCode == REQUEST_CODE_RESOLUTION) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// GooglePlayGames
		if (isConnected()) {
			// Only a connected client is disconnected and has its flag cleared; when the client is
			// not connected, the stored flag stays true.
			mGoogleApiClient.disconnect();
			// Signed in: connect again on the next start.
			NSharedPreference.setBoolean(this, "KPGoogleApiClient","KPGoogleApiClient",false);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// On a return from the stopped state, both this call and the following onResume go through
		// ConnectingGames, but the stored flag lets at most one of them connect.
		ConnectingGames();
	}

	/**
	 * The guest id is kept in the preferences file KPGuestIdPrefsFile; clearUUId and setUUId work
	 * on the same file.
	 */
	public String getUUId() {
		NLog.d(TAG, "call getUUId");
		GuestId id = new GuestId();
		id.setContext(this, "KPGuestIdPrefsFile");
		return id.getGuestId();
	}

	public void clearUUId() {
		GuestId id = new GuestId();
		id.setContext(this, "KPGuestIdPrefsFile");
		id.cleanGuestId();
	}

	/**
	 * Clears the old id, then stores the new one both in preferences and through setStorageUUID.
	 */
	public void setUUId(String uuid) {
		GuestId id = new GuestId();
		id.setContext(this, "KPGuestIdPrefsFile");
		id.cleanGuestId();
		id.setSharedPreference(uuid);
		id.setStorageUUID(uuid);
	}

	/**
	 * Uses a separate preferences file, so this id is independent of the guest id and clearUUId
	 * does not touch it.
	 */
	public String getDeviceId_2() {
		NLog.d(TAG, "call getDeviceId");
		GuestId id = new GuestId();
		id.setContext(this, "KPDeviceIdPrefsFile");
		return id.getGuestId();
	}

	public String getProductLocalePrice(String productId) {
		return NGooglePay.Instance().getProductLocalePrice(productId);
	}

	/**
	 * Also clears mIsInResolution, so a later failure may start a new resolution. For example,
	 * with the count at 0 the first call connects and raises it to 1; further calls do nothing
	 * until onConnected or a successful resolution sets it back to 0.
	 */
	private void retryConnecting() {
		mIsInResolution = false;
		// retry
		if (mConnectionCount == 0 && mGoogleApiClient != null && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
			mConnectionCount++;
			mGoogleApiClient.connect();
		}
	}

	// ------------- GoogleApiClient --------------------
	@Override
	public void onConnected(Bundle connectionHint) {
		// Connected to Google Play services!
		NLog.d(TAG, "onConnected() called. Sign in successful!");
		mConnectionCount = 0;
	}

	@Override
	public void onConnectionSuspended(int cause) {
		NLog.d(TAG, "onConnectionSuspended() called. Trying to reconnect." +  "Count:" + cause);
		retryConnecting();
	}
	
	/**
	 * Without a resolution, the error text is shown in the message dialog. With one, a resolution
	 * activity is started with REQUEST_CODE_RESOLUTION unless one is already pending, and its
	 * result comes back in onActivityResult.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		NLog.d(TAG, "onConnectionFailed() called, result: " + connectionResult);
		
		if (!connectionResult.hasResolution()) {
			// check error code
			showDialog(null, getErrorString(connectionResult.getErrorCode()));
			return;
		}
		if (mIsInResolution) {
			return;
		}
		mIsInResolution = true;
		try {
			connectionResult.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
		} catch (IntentSender.SendIntentException e) {
			NLog.e(TAG, "Exception while starting resolution activity:" + e.toString());
			// If the resolution cannot be started, retryConnecting clears mIsInResolution and
			// connects again only if the count allows it.
			retryConnecting();
		}
	}

	/**
	 * Player-facing text for a ConnectionResult error code; any code not listed gives
	 * "UNKNOWN_ERROR_CODE".
	 */
	public static String getErrorString(int errorCode) {
		switch (errorCode) {
		case ConnectionResult.SUCCESS:
			return "Successful!";
		case ConnectionResult.SERVICE_MISSING:
			return "Google service invalid, please install the latest version.";
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			return "Google service update required, please visit Google Play for latest version.";
		case ConnectionResult.SERVICE_DISABLED:
			return "Google service disabled, please enable it & try again.";
		case ConnectionResult.SIGN_IN_REQUIRED:
			return "Sign in required, please sign in your Google account first.";
		case ConnectionResult.INVALID_ACCOUNT:
			return "Invalid account. Please check your account status & try again.";
		case ConnectionResult.RESOLUTION_REQUIRED:
			return "Resolution required, please contact us via support@studio.example";
		case ConnectionResult.NETWORK_ERROR:
			return "Network error, please check your connection & try again.";
		case ConnectionResult.INTERNAL_ERROR:
			return "Internal error, please check your connection & try again.";
		case ConnectionResult.SERVICE_INVALID:
			return "Invalid service, please check your account status & try again.";
		case ConnectionResult.DEVELOPER_ERROR:
			return "Developer error, please contact us via support@studio.example";
		case ConnectionResult.LICENSE_CHECK_FAILED:
			return "License check failed, please update to the latest version & try again.";
		case ConnectionResult.DATE_INVALID:
			return "Date invalid, please check your device setting & try again.";
		default:
			return "UNKNOWN_ERROR_CODE";
		}
	}

	/**
	 * Also false when the client has not been built yet.
	 */
	private Boolean isConnected() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Subject to the same stored flag as onResume and onRestart, so this call may do nothing.
	 */
	public void InitGooglePlayGames() {
		ConnectingGames();
		NLog.d(TAG, "InitGooglePlayGames");
	}

	public void AddScoreById(String lid, int score) {
		try {
			Games.Leaderboards.submitScore(mGoogleApiClient, lid, score);
		} catch (Exception e) {
			e.printStackTrace();
			NLog.w(TAG, "AddScoreById Exception:" + e.toString());
		}
	}

	public void AddAchievementById(String aid, double steps) {
		// The cast truncates toward zero: 2.9 becomes 2, and -1.5 becomes -1.
		int nAdd = (int) steps;
		try {
			Games.Achievements.setSteps(mGoogleApiClient, aid, nAdd);
		} catch (Exception e) {
			e.printStackTrace();
			NLog.w(TAG, "AddAchievementById Exception:" + e.toString());
		}
	}

	public void OpenAchievementView() {
		// When the client is not connected, this only starts a connection and returns, so the
		// screen opens only on a later call. The result comes back with request code 1.
		if (mGoogleApiClient != null && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
			mGoogleApiClient.connect();
			return;
		}
		try {
			startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isObb chooses the expansion zip instead of the APK's assets. The APK path returns null when
	 * the asset cannot be opened, and the expansion path returns null when no expansion file can
	 * be opened.
	 */
	public byte[] LoadAssetBundle(String path, boolean isObb) {
		if (isObb){
			return LoadOBBAssetBundleImpl(path);
		}
		else{
			return LoadAssetBundleImpl(path);
		}
	}

	byte[] LoadAssetBundleImpl(String path) {
		byte[] data = null;
		NLog.d(TAG, "Load Asset Bundle path : " + path);
		try {
			// The asset manager is fetched once and then reused.
			if (assetManager == null) {
				assetManager = getAssets();
			}
			InputStream stream = assetManager.open(path);
			data = readTextBytes(stream);
		} catch (IOException e) {
			NLog.e(TAG, "LoadAssetBundle error : " + e.getMessage());
		}
		return data;
	}

	/**
	 * Returns 0 if the package cannot be found; InitExpansion uses this value to locate the
	 * expansion file.
	 */
	int GetVersionCode() {
		int code = 0;
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(),0);
			code = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	byte[] LoadOBBAssetBundleImpl(String path) {
		byte[] data = null;
		NLog.d(TAG, "Load OBB Asset Bundle path : " + path);
		try {
			// Entries in the expansion zip keep the assets/ prefix, so "ui/main.bundle" is read as
			// "assets/ui/main.bundle".
			String filePath = "assets/" + path;
			// Opens the zip here if the timer scheduled by HideSplash has not run yet, and returns
			// null if that fails too.
			if (expansionFile == null){
				InitExpansion();
				if (expansionFile == null) return data;
			}
			InputStream stream = expansionFile.getInputStream(filePath);
			data = readTextBytes(stream);
		} catch (IOException e) {
			NLog.e(TAG, "LoadOBB AssetBundle error : " + e.getMessage());
		}
		return data;
	}

	/**
	 * Reads the stream to its end and closes it. On an IOException it returns whatever was read so
	 * far, which may be an empty array, but never null.
	 */
	byte[] readTextBytes(InputStream stream) {
		ByteArrayOutputStream bos =  new ByteArrayOutputStream();//输出流
		try (stream) {
			int bytesRead = 0;

			// available() is only an estimate, so it is used just to size the buffer. A value of
			// 4096 gives a 4096-byte buffer, while 0 or anything over 1048576 gives 1 MiB; the
			// loop still reads until -1.
			int size = stream.available();
			// a zero-length buffer would never reach end of stream
			byte[] buffer = new byte[(size <= 0 || size > 1024*1024) ? 1024*1024:size];

			while ((bytesRead = stream.read(buffer)) != -1) {
				bos.write(buffer, 0, bytesRead);
			}

			// Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
			// the data.
			bos.close();

		} catch (IOException e) {
			NLog.e(TAG, "readTextbytes error : " + e.getMessage());
		}
		return bos.toByteArray();
	}
	
	/**
	 * A message dialog with a single confirm button and no icon. It shares canOpenExitDialog with
	 * the exit dialog, so it is not shown while that one is open, and both of its listeners set
	 * the flag again.
	 */
	void showDialog(final String title, final String message) {
		String positiveString = NHelper.getStringResource(this, "nkm_exit_positive", "Confirm");
		NBotton positiveButton = new NBotton();
		positiveButton.setName(positiveString);
		positiveButton.setClicklistener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NLog.d(TAG, "sure");
				canOpenExitDialog = true;
			}
		});
		
		NBotton cancelButton = new NBotton();
		cancelButton.setCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				canOpenExitDialog = true;
			}
		});
		
		showDialog(title, message, positiveButton, null, cancelButton, false);
	}

	/**
	 * Stored by NHelper under the key KPLocalUserInfo; SetLocalUserInfo writes the same key.
	 */
	public String GetLocalUserInfo(){
		return NHelper.getLocalData(this, "KPLocalUserInfo");
	}

	public void SetLocalUserInfo(String data){
		NHelper.setLocalData(this, "KPLocalUserInfo",data);
	}

	private void ConnectingGames(){
		// The flag persists in shared preferences and onStop clears it only for a connected
		// client, so a player who never signs in is asked once per install.
		if(!NSharedPreference.getBoolean(this, "KPGoogleApiClient","KPGoogleApiClient",false)){
			// Set before connecting, so a sign-in that fails or is cancelled leaves the flag true
			// and later calls skip the connect.
			NSharedPreference.setBoolean(this, "KPGoogleApiClient","KPGoogleApiClient",true);
			retryConnecting();
		}
	}
}
