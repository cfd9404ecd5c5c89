/*
 * Small replacement for the Helpers of Google's APK expansion downloader library, which no
 * registry here serves: only the members that the project calls.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import com.fenvira.util.NHelper;

import java.io.File;
import java.util.Locale;

public class Helpers {

    /**
     * The folder of the package's expansion files: <external storage>/Android/obb/<package>.
     */
    public static String getSaveFilePath(Context c) {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "Android"
                + File.separator + "obb" + File.separator + c.getPackageName();
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return getSaveFilePath(c) + File.separator + fileName;
    }

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /**
     * Kilobytes per second, from bytes per millisecond.
     */
    public static String getSpeedString(float bytesPerMillisecond) {
        return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
    }

    /**
     * h:mm:ss from an hour on, else m:ss.
     */
    public static String getTimeRemaining(long durationInMilliseconds) {
        long seconds = durationInMilliseconds / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        float megabyte = 1024 * 1024;
        return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / megabyte, overallTotal / megabyte);
    }

    /**
     * The status text of a downloader state code; a code without one of its own reads as paused.
     */
    public static int getDownloaderStringResourceIDFromState(Context c, int state) {
        String name;
        switch (state) {
            case 3:
                name = "state_connecting";
                break;
            case 4:
                name = "state_downloading";
                break;
            case 5:
                name = "state_completed";
                break;
            case 6:
                name = "state_paused_network_unavailable";
                break;
            case 14:
                name = "state_paused_sdcard_unavailable";
                break;
            case 17:
                name = "state_failed_sdcard_full";
                break;
            case 19:
                name = "state_failed";
                break;
            default:
                name = "state_paused";
        }
        return NHelper.getStringResource(c, name);
    }
}
