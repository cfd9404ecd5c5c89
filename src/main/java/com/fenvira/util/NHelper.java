/*
 * Resolves resource IDs by name inside the context's package, and keeps a small string store. Each
 * value is mirrored to SharedPreferences through NSharedPreference, using fileName as both file
 * and key, and to a one-line file in the HyperHeroes external-storage folder. getLocalData reads
 * the preferences first and falls back to the file. setLocalData clears both copies before writing
 * both.
 */
package com.fenvira.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class NHelper {
    final static String TAG = "NHelper";

    /**
     * Returns 0 when no string resource has that name, so check the id before using it.
     */
    public static int getStringResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getLayoutResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getStyleResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getDrawableResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getIdResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * Falls back to str when the lookup gives 0; for example, ("missing", "x") returns "x".
     */
    public static String getStringResource(Context context, String name, String str) {
        int id = getStringResource(context, name);
        if (id > 0)
            str = context.getResources().getString(id);
        return str;
    }

    /**
     * Computed once at class load; it is the same folder GuestId builds.
     */
    private static String filepath = Environment.getExternalStorageDirectory().getPath() + "/HyperHeroes";

    /**
     * Checks if external storage is available for read and write
     */
    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Checks if external storage is available to at least read
     */
    private static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    //create file
    private static void setStorage(String fileName, String fileData) {
        // When storage is not mounted writable, the value is kept only in SharedPreferences.
        if (isExternalStorageWritable()) {
            File mkdir = new File(filepath);
            // mkdir creates only the last path level.
            if (!mkdir.exists()) {
                mkdir.mkdir();
                NLog.d(TAG, "setStorage: mkdir success");
            }
            String path = mkdir + "/" + fileName;
            File newfile = new File(path);
            // An existing file is left as it is, so setLocalData must delete it first for a new
            // value to reach disk.
            if (!newfile.exists()) {
                try {
                    newfile.createNewFile();
                    try (FileOutputStream fw = new FileOutputStream(newfile)) {
                        // getStorage reads back only the first line, so storing "a\nb" returns "a"
                        // from the file.
                        fw.write(fileData.getBytes());
                    }
                } catch (IOException e) {
                    NLog.e(TAG, "setStorage: createNewfile error");
                }
            }
        } else {
            NLog.e(TAG, "no write right");
        }
    }

    /**
     * read the data
     *
     * @return 读到的内容
     */
    private static String getStorage(String fileName) {
        if (isExternalStorageReadable()) {
            try {
                File urlFile = new File(filepath + "/" + fileName);
                if (urlFile.isFile() && urlFile.exists()) {
                    try (FileReader in = new FileReader(urlFile)) {
                        BufferedReader bufReader = new BufferedReader(in);
                        String result = bufReader.readLine();
                        // An empty file gives a null line, which is mapped to "".
                        return result == null ? "" : result;
                    }
                } else {
                    NLog.e(TAG, "getStorage: 找不到指定的文件 " + fileName);
                }
            } catch (Exception e) {
                NLog.e(TAG, "getStorage: 读取文件内容出错， exception：" + e);
            }
        }
        // "" means unreadable storage, a missing file or a read error.
        return "";
    }

    /**
     * Blanks the preference value rather than removing the key, and getLocalData treats that as
     * absent.
     */
    private static void cleanLocalData(Context context, String fileName) {
        NLog.d(TAG, "cleanLocalData fileName：" + fileName);
        //clean sharedPreference
        NSharedPreference.setString(context, fileName, fileName, "");

        //clean file
        File urlFile = new File(filepath + "/" + fileName);
        if (urlFile.exists() && urlFile.isFile())
        {
            urlFile.delete();
        }
    }

    //get local data
    public static String getLocalData(Context context, String fileName) {
        NLog.d(TAG, "getLocalData fileName：" + fileName);
        //1. get data from sharedPreference
        final String s = NSharedPreference.getString(context, fileName, fileName, ""); //get saved data
        // A stored "" counts as no value, so the lookup falls through to the file.
        if (!s.equals("")) //if get data from sharedPreference
        {
            return s;
        }
        //2. if sharedPreference don't have data, get data from file
        return getStorage(fileName);
    }

    /**
     * The order matters: clean first, so setStorage finds no existing file and rewrites it.
     */
    public static void setLocalData(Context context, String fileName, String value) {
        NLog.d(TAG, "setLocalData fileName:" + fileName + ",value:" + value);
        //clean old data
        cleanLocalData(context, fileName);
        NSharedPreference.setString(context, fileName, fileName, value);
        setStorage(fileName, value);
    }

}
