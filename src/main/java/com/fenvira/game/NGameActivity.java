/*
 * Hosts the Unity player and gives the game a set of native services: web views, an exit dialog
 * and message dialogs, file downloads, an expansion-file download screen and the app's signing-key
 * hash. onCreate builds a download manager, and downloadResource feeds requests into it. Each
 * request's callback reports progress and the final result back to the Unity object NPlatform
 * through UnitySendMessage. Dialogs share the canOpenExitDialog flag: showDialog clears it, and
 * the button or cancel listeners set it again, so at most one dialog built this way is open at a
 * time. Dialog texts are string resources looked up by name, with fallbacks.
 */
package com.fenvira.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;

import com.fenvira.android.WebPageActivity;
import com.fenvira.download.DownloadCallback;
import com.fenvira.download.DownloadManager;
import com.fenvira.download.DownloadRequest;
import com.fenvira.download.OkHttpDownloader;
import com.fenvira.download.Priority;
import com.fenvira.util.NBotton;
import com.fenvira.util.NLog;
import com.fenvira.util.NPlatform;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class NGameActivity extends UnityPlayerActivity{

	/**
	 * True while no dialog from showDialog is showing. It is volatile because showDialog tests it
	 * on the calling thread, while the dialog listeners set it again on the UI thread.
	 */
	volatile boolean canOpenExitDialog = true;

    static final String TAG = "GameActivity";
    /**
     * Built in onCreate, and downloadResource dereferences it, so downloads cannot be started
     * before onCreate has run.
     */
    DownloadManager mDownloadManager = null;
	
    @Override
	protected void onCreate(Bundle bundle) {
    	NLog.d(TAG, "onCreate start ...");
		// Cleared before super.onCreate. getKeyHash and OpenWebView read
		// UnityPlayer.currentActivity, so they depend on it being assigned again after this point.
		UnityPlayer.currentActivity = null;
    	// A failure in the Unity activity setup is only logged, so the download manager below is
    	// still created.
    	try{
    		super.onCreate(bundle);
    	}catch(Exception e){
    		NLog.e(TAG, "onCreate Error : " + e.getMessage());
    	}

        // For download manager
        OkHttpClient client = new OkHttpClient.Builder().build();
        // One downloader over a default OkHttp client, configured with a thread pool size of 1.
        mDownloadManager =
                new DownloadManager.Builder().context(this)
                        .downloader(OkHttpDownloader.create(client))
                        .threadPoolSize(1)
                        .build();
	}
    
    /**
     * getIdentifier returns 0 when no string resource has that name, so, for example, a missing
     * nkm_exit_title yields the default "title".
     */
    String getStringResources(String name, String defaultValue) {
    	String packName = getPackageName();
    	int identifier = getResources().getIdentifier(name, "string", packName);
    	if (identifier > 0) {
			return getResources().getString(identifier);
		}
    	return defaultValue;
	}
    
    /**
     * Hashes the first signing certificate with SHA (SHA-1) and returns the digest Base64-encoded;
     * with Base64.DEFAULT the text ends with a newline. It returns an empty string when there are
     * no signatures or when the package or the algorithm is not found. Because the method is
     * static, it reaches the package manager through UnityPlayer.currentActivity instead of this
     * instance.
     */
    public static String getKeyHash(){
        PackageInfo packageInfo;
        String key = "";
        try {
            packageInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if(signatures.length > 0){
                Signature signature = signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e1){
        } catch (NoSuchAlgorithmException e){
        }
        return key;
    }

	/**
	 * Delegates to NPlatform and passes the on-screen rectangle, text size and colour through
	 * unchanged; closeWebView is its counterpart.
	 */
	void openWebView(String url, int x, int y, int w, int h, int textSize, int color){
    	NLog.d(TAG, "openWebView ...");
    	NPlatform.OpenWebView(url, x, y, w, h, textSize, color);
	}
	
	/**
	 * Unlike openWebView, this opens the page in a separate WebPageActivity, which receives the
	 * address under the extra key "url".
	 */
	void OpenWebView(String url){
    	NLog.d(TAG, "openWebView,url:" + url);
    	
		Intent intent = new Intent(UnityPlayer.currentActivity, WebPageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		intent.putExtras(bundle);
		
		startActivity(intent);
	}
	
	void closeWebView(){
    	NLog.d(TAG, "closeWebView ...");
    	NPlatform.CloseWebView();
	}
	
	/**
	 * Texts come from the nkm_exit_* string resources, with placeholders such as "button1" when a
	 * resource is missing.
	 */
	void showExitDialog(){
		NLog.d(TAG, "ShowExitDialog call");
		String title = getStringResources("nkm_exit_title", "title");
		String message = getStringResources("nkm_exit_message", "message");
		
		NBotton positiveButton = new NBotton();
		positiveButton.setName(getStringResources("nkm_exit_positive", "button1"));
		final NGameActivity activity = this;
		positiveButton.setClicklistener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NLog.d(TAG, "exit sure");
				// Finishing leaves canOpenExitDialog false, since the activity is closing anyway.
				activity.finish();
			}
		});
		
		NBotton negativeButton = new NBotton();
		negativeButton.setName(getStringResources("nkm_exit_negative", "button2"));
		negativeButton.setClicklistener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NLog.d(TAG, "exit cancel");
				// Sets the flag again so that the next exit request can show the dialog.
				canOpenExitDialog = true;
			}
		});
		
		NBotton cancelButton = new NBotton();
		cancelButton.setCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				NLog.d(TAG, "exit cancel");
				// Dismissing with back or an outside tap goes through this cancel listener, which
				// must also set the flag again, or no later dialog could be shown.
				canOpenExitDialog = true;
			}
		});
		
		showDialog(title, message, positiveButton, negativeButton, cancelButton, true);
	}
	
	/**
	 * Turns download events into Unity messages to the NPlatform object: progress as a fraction,
	 * then a final DownloadResourceOver of "1" on success or "0" on failure.
	 */
	private class DownloadResourceCallback extends DownloadCallback {

		@Override
		public void onStart(int downloadId, long totalBytes) {
			NLog.d(TAG,"start download: " +downloadId);
			NLog.d(TAG,"totalBytes: " +totalBytes);
		}

		@Override
		public void onRetry(int downloadId) {
			NLog.d(TAG,"retry downloadId: " + downloadId);
		}

		@Override
		public void onProgress(int downloadId, long bytesRead, long totalBytes) {
			// A fraction from 0 to 1 sent as text; for example, 524288 of 2097152 bytes gives
			// 0.25, sent as "0.25".
			float progress = bytesRead * 1.0f / totalBytes;
			NLog.d(TAG,"progress: " + progress);
			UnityPlayer.UnitySendMessage("NPlatform", "DownloadResourceProcess", "" + progress);
		}

		@Override
		public void onSuccess(int downloadId, String filePath) {
			NLog.d(TAG,"success : " + downloadId+";filePath : "+filePath);
			UnityPlayer.UnitySendMessage("NPlatform", "DownloadResourceOver", "1");
		}

		@Override
		public void onFailure(int downloadId, int statusCode, String errMsg) {
			NLog.e(TAG,"fail: " + downloadId + " "+ statusCode + " " + errMsg);
			UnityPlayer.UnitySendMessage("NPlatform", "DownloadResourceOver", "0");
		}
	} 
	
	public void downloadResource(String url,String filePath){
		NLog.d(TAG,"downloadResource : "+url+";filepath : "+filePath);

        // Each request gets its own callback, up to 3 retries 3 seconds apart and a progress
        // interval of 1 second. The file is written to filePath.
        DownloadRequest request = new DownloadRequest.Builder()
                .url(url)
                .downloadCallback(new DownloadResourceCallback())
                .retryTime(3)
                .retryInterval(3, TimeUnit.SECONDS)
                .progressInterval(1, TimeUnit.SECONDS)
                .priority(Priority.NORMAL)
                .destinationFilePath(filePath)
				.build();
		// add download
        mDownloadManager.add(request);
	}

	/**
	 * Hands the download to NDownloaderActivity, passing the address under the extra "url",
	 * instead of using the download manager. That activity opens without a transition animation.
	 */
	public void downloadOBB(String url) {
		NLog.d(TAG,"downloadResource : "+url);

		Intent downloadIntent =
				new Intent(this, NDownloaderActivity.class);
		downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		downloadIntent.putExtras(bundle);
		startActivity(downloadIntent);
	}

	/**
	 * The flag is tested and cleared on the calling thread before the dialog is posted, so a
	 * second call made before the dialog appears is rejected. A null title, button or cancel
	 * listener is simply left out of the dialog, and hasIcon adds the app's icon.
	 */
	protected void showDialog(final String title, final String message, final NBotton positiveButton, final NBotton negativeButton, final NBotton cancelButton, final Boolean hasIcon) {
		NLog.d(TAG, "showDialog call");
		if (!canOpenExitDialog) {
			// has opened
			NLog.e(TAG, "Dialog has open");
			return;
		}
		canOpenExitDialog = false;
        try {
            final NGameActivity activity = this;
            // AlertDialog is built and shown on the UI thread, so callers on other threads can use
            // this method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder dialogBuilder= new AlertDialog.Builder(activity).setMessage(message);

                        if( title != null ) dialogBuilder.setTitle(title) ;

                        if( positiveButton != null ) dialogBuilder.setPositiveButton(positiveButton.getName(), positiveButton.getClicklistener());
                        if( negativeButton != null ) dialogBuilder.setNegativeButton(negativeButton.getName(), negativeButton.getClicklistener());
                        if( cancelButton != null ) dialogBuilder.setOnCancelListener(cancelButton.getCancelListener());

                        //if hasIcon == true, alert dialog has icon
                        if (hasIcon) {
                            try {
                                PackageManager pm = getPackageManager();
                                String name = getPackageName();
                                Drawable icon = pm.getApplicationIcon(name);
                                if (icon != null) dialogBuilder.setIcon(icon);
                                else NLog.d(TAG, "app_icon not find!");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        dialogBuilder.show();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Closes the activity directly, without the confirmation dialog.
	 */
	public void ExitGame(){
		finish();
	}
}
