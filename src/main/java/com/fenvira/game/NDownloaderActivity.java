/*
 * Downloads the expansion file for this app's version code from the "url" extra of the launching
 * intent, showing progress on the obb_main layout. onCreate builds the UI, ensures the save
 * directory exists, works out the target path and sets up a one-thread OkHttp-backed
 * DownloadManager. With a connected network, it deletes old .obb files and starts the download.
 * DownloadResourceCallback turns download events into state codes for nDownloadStateChanged, which
 * toggles the dashboard and message panels, and into speed and time figures for
 * onDownloadProgress. When state 5 (complete) arrives, the activity finishes and kills its own
 * process.
 */
package com.fenvira.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.fenvira.download.DownloadCallback;
import com.fenvira.download.DownloadManager;
import com.fenvira.download.DownloadRequest;
import com.fenvira.download.OkHttpDownloader;
import com.fenvira.download.Priority;
import com.fenvira.util.NHelper;
import com.fenvira.util.NLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

@SuppressWarnings({"deprecation", "PointlessBooleanExpression"})
public class NDownloaderActivity extends Activity{

    private final static String TAG = "NDownloaderActivity";

    private ProgressBar mPB;
    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;

    private View mDashboard;				// 进度条页面
    private View mCellMessage;				// 使用流量页面
    private Button mPauseButton;
    private Button mWiFiSettingsButton;

    private String mUrl;
    private String mFilePath;
    // Last code passed to setState. It starts at 0, so the first nonzero state always updates the
    // status text.
    private int mState;
    // Decides what the pause button does on its next click: true starts a new request, false
    // cancels all downloads.
    private boolean mStatePaused;

    // Built in onCreate once the file path is known. onResume, downloadResource and the pause
    // button all go through it.
    DownloadManager mDownloadManager = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int currentapiVersion = Build.VERSION.SDK_INT;
        if( currentapiVersion < Build.VERSION_CODES.KITKAT )
        {
            setTheme( NHelper.getStyleResource( this, "nkm_theme_4" ) );				// 4.1.x  不支持透明状态栏
            NLog.d(TAG, "当前android系统版本低于4.4, " + "API level:" + currentapiVersion );
        }

        initializeDownloadUI();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Launchers must put a "url" string in the intent extras; the extras bundle is read
        // without a check.
        mUrl = bundle.getString("url");

        final String fileDir = Helpers.getSaveFilePath( this );
        // If creating the directory throws, onCreate returns here, before mFilePath and the
        // download manager are set.
        try {
            File fileDirFile = new File(fileDir);
            if (!fileDirFile.exists())
                fileDirFile.mkdirs();
        } catch (Exception e) {
            NLog.e(TAG, "mkdir failed: " + fileDir);
            return ;
        }

        // Uses the main expansion file name (isMain true) for the current version code, placed in
        // the save directory. If the package lookup fails, GetVersionCode supplies 0.
        mFilePath = Helpers.generateSaveFileName(this, Helpers.getExpansionAPKFileName( this, true, GetVersionCode() ) );

        NLog.i(TAG,"filePath : " + mFilePath + "; url : " + mUrl );


        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();
        // A pool size of 1 means at most one download runs at a time. downloadResource also
        // cancels everything before adding its request.
        mDownloadManager = new DownloadManager.Builder().context(this)
                .downloader(OkHttpDownloader.create(okHttpClient)) // 配置 OkHttpDownloader.
                .threadPoolSize(1)  // 配置线程池大小.
                .build();

        // With no connected network, the screen shows state 6 and starts nothing from here.
        // Otherwise old .obb files are cleared before the new download begins. A non-WiFi
        // connection is only logged, not blocked.
        if (!isNetworkAvailable( this ) )
        {
            nDownloadStateChanged(6);
        }
        else
        {
            nDownloadStateChanged(3);
            clearOldObb();
            downloadResource();

            if (!isWifi(this)) {				// 非wifi
                NLog.i(TAG, "network is not wifi");
            }
        }
    }

    @Override
    protected void onResume(){

        // Starts a new request whenever the manager reports none running for mUrl, for example
        // after the pause button cancelled it or after a failure. This also covers the no-network
        // path of onCreate on the first resume.
        boolean isDownloading = mDownloadManager.isDownloading(mUrl);
        if(!isDownloading){
            downloadResource();
        }
        super.onResume();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }


    // Cancelling all requests first keeps this the only request the single worker handles, so
    // repeated calls never stack up. The request retries 3 times, 3 seconds apart, and reports
    // progress once a second.
    public void downloadResource(){
        mDownloadManager.cancelAll();
        NLog.d(TAG, "downloadResource : " + mUrl + ";filepath : " + mFilePath);
        DownloadRequest request = new DownloadRequest.Builder()
                .url( mUrl )
                .downloadCallback( new DownloadResourceCallback() )
                .retryTime( 3 )
                .retryInterval( 3, TimeUnit.SECONDS )  // 3s等待尝试下载失败后.
                .progressInterval( 1, TimeUnit.SECONDS )  // 1s 进度回调.
                .priority( Priority.NORMAL )  // 优先级.
                .destinationFilePath(mFilePath)
                .build();
        mDownloadManager.add( request );
    }


    // Keeps the previous progress timestamp and byte count between onProgress calls to compute the
    // current speed. It also keeps the start time to compute the average speed.
    private class DownloadResourceCallback extends DownloadCallback{

        long   mLastTimeStamp  = 0;
        long   mStartTimeStamp = 0;
        long   mLastBytes      = 0;

        @Override
        public void onStart(int downloadId, long totalBytes) {
            NLog.i(TAG,"start download: " + downloadId + ",totalBytes: " + totalBytes);
            // Needs room for the whole file plus 1 KiB. For example, totalBytes of 100,000,000
            // needs at least 100,001,024 free bytes; otherwise state 17 (not enough space) is
            // shown and this download is cancelled.
            if( getAvailableSize() < (totalBytes + 1*1024) ){
                nDownloadStateChanged(17);
                mDownloadManager.cancel(downloadId);
            }
            else {
                nDownloadStateChanged(4);
            }
            // Both stamps are set 1 ms in the past, so the first progress call never divides by a
            // zero elapsed time.
            mLastTimeStamp = System.currentTimeMillis() - 1;
            mStartTimeStamp = System.currentTimeMillis() - 1;
            mLastBytes  = 0;
        }

        @Override
        public void onRetry(int downloadId) {
            NLog.i(TAG, "retry downloadId: " + downloadId);
            nDownloadStateChanged(3);
        }

        @Override
        public void onProgress(int downloadId, long progress, long max) {
            try {
                nDownloadStateChanged(4);
                // 当前时间.
                long now = System.currentTimeMillis();

                // 时间间隔. 不能小于 1.
                long interval = now - mLastTimeStamp;
                if (interval == 0) interval = 1;

                // 当前下载速度
                float speed = (progress - mLastBytes)  / (float) interval; // 字节/ms;

                // The average covers all bytes since onStart. For example, 10,240,000 bytes in
                // 20,000 ms is 512 bytes/ms. With a 51,200,000-byte total, that leaves 40,960,000
                // / 512 = 80,000 ms remaining.
                float avg = progress/(float) (now - mStartTimeStamp); //字节/ms

                // 剩余时间 毫秒
                long lastTime = (avg == 0)? 0: (long) ((max-progress)/avg);

                mLastBytes = progress;
                mLastTimeStamp = now;
                // callback.
                DownloadProgressInfo info = new DownloadProgressInfo( max, progress, lastTime, speed );
                onDownloadProgress( info );
            } catch (ArithmeticException e) {
                NLog.e( TAG,"onProgress ArithmeticException: " + e );
            }
        }

        @Override
        public void onSuccess(int downloadId, String filePath) {
            NLog.i(TAG, "success : " + downloadId + ";filePath : " + filePath);
            // State 5 makes nDownloadStateChanged call restartApp, so no further UI updates
            // follow.
            nDownloadStateChanged(5);
        }

        @Override
        public void onFailure(int downloadId, int statusCode, String errMsg) {
            NLog.e(TAG, "fail: " + downloadId + " "  + statusCode + " "
                    + errMsg);
            // Every failure reported here shows the message panel through state 19, where the
            // resume-over-cellular button can start a new request.
            nDownloadStateChanged(19);
        }
    }


    // Updates the status text first, then sets panel visibility, whether the bar is indeterminate
    // and the pause label. States 6, 14, 17 and 19 swap the dashboard for the message panel with a
    // resume label. State 5 returns after restartApp without touching views. Any unlisted code
    // keeps the dashboard with an indeterminate bar and a resume label.
    private void nDownloadStateChanged( int newState ){
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;


        setState(newState);

        switch (newState) {
            case 3:		// 连接中
                paused = false;
                indeterminate = true;
                break;
            case 4:		// 下载中
                paused = false;
                indeterminate = false;
                break;

            case 6:		// 无网络
            case 14:
            case 17:	// 空间不足
            case 19:	// 下载失败
                showDashboard = false;
                paused = true;
                showCellMessage = true;
                indeterminate = false;
                break;

            case 5:		// 下载完成
                restartApp();
                return ;

            default:
                paused = true;
                indeterminate = true;
        }

        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (mDashboard.getVisibility() != newDashboardVisibility) {
            mDashboard.setVisibility(newDashboardVisibility);
        }

        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) {
            mCellMessage.setVisibility(cellMessageVisibility);
        }

        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
    }

    // Fills every progress view from one DownloadProgressInfo. Any exception is dropped, so the
    // views keep their previous values.
    private void onDownloadProgress(DownloadProgressInfo progress) {
        try {
            mAverageSpeed.setText(getString(NHelper.getStringResource(this, "kilobytes_per_second"),
                    Helpers.getSpeedString(progress.mCurrentSpeed)));
            mTimeRemaining.setText(getString(NHelper.getStringResource(this, "time_remaining"),
                    Helpers.getTimeRemaining(progress.mTimeRemaining)));

            // ProgressBar takes int, so byte counts are divided by 256 first; files up to about
            // 512 GiB fit. For example, 1,073,741,824 bytes becomes a max of 4,194,304.
            mPB.setMax((int) (progress.mOverallTotal >> 8));
            mPB.setProgress((int) (progress.mOverallProgress >> 8));
            // Integer percentage with a guard for a zero total. For example, 30,000 of 120,000
            // bytes shows 25%.
            mProgressPercent.setText(Long.toString(progress.mOverallTotal == 0? 0:(progress.mOverallProgress * 100) / progress.mOverallTotal)
                    + "%");
            mProgressFraction.setText(Helpers.getDownloadProgressString(
                    progress.mOverallProgress,
                    progress.mOverallTotal));
        }
        catch (Exception e){

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key without calling super, so Back cannot leave this screen while it is
        // shown.
        return true;
    }

    private void initializeDownloadUI(){
        try{
            int layout_id = NHelper.getLayoutResource( this, "obb_main" );
            setContentView( layout_id );
        }catch (Exception e){
            NLog.e(TAG,"initializeDownloadUI setContentView Exception: " + e );
        }

        // Views are looked up by resource name. If the layout failed to load, these lookups return
        // null and the listener setup below throws.
        mPB = (ProgressBar) findViewById(NHelper.getIdResource(this, "progressBar"));
        mStatusText = (TextView) findViewById(NHelper.getIdResource( this, "statusText" ));
        mProgressFraction = (TextView) findViewById(NHelper.getIdResource(this, "progressAsFraction"));
        mProgressPercent = (TextView) findViewById(NHelper.getIdResource( this, "progressAsPercentage" ));
        mAverageSpeed = (TextView) findViewById(NHelper.getIdResource(this, "progressAverageSpeed"));
        mTimeRemaining = (TextView) findViewById(NHelper.getIdResource(this, "progressTimeRemaining"));
        mDashboard = findViewById(NHelper.getIdResource(this, "downloaderDashboard"));
        mCellMessage = findViewById(NHelper.getIdResource(this, "approveCellular"));
        mPauseButton = (Button) findViewById(NHelper.getIdResource(this, "pauseButton"));
        mWiFiSettingsButton = (Button) findViewById(NHelper.getIdResource(this, "wifiSettingsButton"));

        // Flips the label right away. The next state callback from the download manager may set it
        // again.
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if( mStatePaused ) {
                    downloadResource();
                }
                else{
                   mDownloadManager.cancelAll();
                }

                setButtonPausedState( !mStatePaused );
            }
        });

        mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });

        Button resumeOnCell = (Button) findViewById(NHelper.getIdResource(this, "resumeOverCellular"));
        // Starts a new request and hides the message panel at once, before any state callback for
        // that request arrives.
        resumeOnCell.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                downloadResource();
                mCellMessage.setVisibility(View.GONE);
            }
        });

        mAverageSpeed.setText("");
        mTimeRemaining.setText("");
    }

    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
            // Helpers maps the state code to a status string. The text is set only when the code
            // changes.
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(this, newState));
        }
    }

    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
        int stringResourceID = NHelper.getStringResource(this, paused ?
                "text_button_resume" : "text_button_pause");
        mPauseButton.setText(stringResourceID);
    }

    static class NFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            // Matches any name ending in "obb", with no dot required, so "xobb" matches too.
            return name.endsWith("obb");
        }
    }

    void restartApp(){
        // Killing the process after finish means the next launch starts in a new process.
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    int GetVersionCode(){
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            // Falls back to 0 when the package is not found, and that value then becomes part of
            // the expansion file name.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /*
    * 返回网络状态
    */
    public boolean isNetworkAvailable(Context context)
    {
        // Returns true when any network from getAllNetworkInfo is CONNECTED, not only the active
        // one. Returns false if the service or that list is null.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
        {
            return false;
        }
        else
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
            {
                for (int i = 0; i < info.length; i++)
                {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and is WiFi; onCreate uses the result only for
        // logging.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    private long getAvailableSize(){

        String fileDir = Helpers.getSaveFilePath( this );
        // Free bytes are available blocks times block size. Both values are held as long before
        // multiplying, so large volumes do not overflow int.
        StatFs statfs = new StatFs(fileDir);
        long nBlockSize = statfs.getBlockSize();
        long nAvailableBlocks = statfs.getAvailableBlocks();

        return nAvailableBlocks * nBlockSize;
    }


    void clearOldObb(){
        try {
            String fileDir = Helpers.getSaveFilePath( this );
            File dir = new File(fileDir);
            // Deletes every matching file in the save directory, and any failed delete is ignored.
            // If the directory cannot be listed, listFiles gives null and the resulting exception
            // is caught and printed.
            File[] files = dir.listFiles( new NFilter() );
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
