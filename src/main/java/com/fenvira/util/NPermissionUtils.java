package com.fenvira.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission requests. A request code is the index of its permission below.
 */
public class NPermissionUtils {
    final static String TAG = "NPermissionUtils";

    public static final int CODE_DENIED = 999;
    public static final int CODE_SETTINGS = 1001;

    private static final String[] requestPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * Already granted (or below API 23, where permissions are granted at install): the grant is
     * called at once. Otherwise the answer comes through requestPermissionsResult.
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionGrant permissionGrant) {
        String permission = requestPermissions[requestCode];
        NLog.d(TAG, "requestPermission " + requestCode + ": " + permission);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            permissionGrant.onPermissionGranted(requestCode);
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Denied: CODE_DENIED goes to the grant, unless the user asked never to be asked again; then
     * the app's settings screen opens for result with CODE_SETTINGS.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant permissionGrant) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGrant.onPermissionGranted(requestCode);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, requestPermissions[requestCode])) {
            permissionGrant.onPermissionGranted(CODE_DENIED);
        } else {
            NLog.d(TAG, "permission denied for good, opening the settings screen");
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, CODE_SETTINGS);
        }
    }
}
