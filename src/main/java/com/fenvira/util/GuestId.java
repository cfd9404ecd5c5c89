package com.fenvira.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

/**
 * @ClassDescription 取得或更新游客ID的程序
 */
public class GuestId {

    private String PREFS_NAME = "";
    /**
     * The external path is fixed when the object is created, not when it is used.
     */
    private String filepath = Environment.getExternalStorageDirectory().getPath() + "/HyperHeroes";

    private String kpfilename = "";
    private Context context = null;

    /**
     * Must be called before any other method, since context and the file name come from here. For
     * example, prefsName "guest" gives the file "guest.kp".
     */
    public void setContext(Context context, String prefsName) {
        this.context = context;
        this.PREFS_NAME = prefsName;
        kpfilename = this.PREFS_NAME + ".kp";
    }

    private String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Checks if external storage is available for read and write
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Checks if external storage is available to at least read
     */
    private boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    //create file
    public void setStorageUUID(String uuid) {
        // Writes only when the file does not exist yet. An existing file keeps its old id, and
        // mkdir creates only the last directory level.
        if (isExternalStorageWritable()) {
            File mkdir = new File(filepath);
            if (!mkdir.exists()) {
                mkdir.mkdir();
                NLog.d("mkdir---->", "success");
            }
            String path = mkdir + "/" + kpfilename;
            File newfile = new File(path);
            if (!newfile.exists()) {
                try {
                    newfile.createNewFile();
                    try (FileOutputStream fw = new FileOutputStream(newfile)) {
                        fw.write(uuid.getBytes());
                    }
                } catch (IOException e) {
                    NLog.e("createNewfile---->", "error");
                }
            }
        } else {
            NLog.e("no write right ---->", "error");
        }
    }

    /**
     * read the data
     *
     * @return 读到的内容
     */
    private String getStorageUUID() {
        String uuid = "";
        if (isExternalStorageReadable()) {
            try {
                File urlFile = new File(filepath + "/" + kpfilename);
                if (urlFile.isFile() && urlFile.exists()) {
                    try (FileReader in = new FileReader(urlFile)) {
                        BufferedReader bufReader = new BufferedReader(in);
                        String line = "";
                        // Only the first line counts; an empty file gives "", which getGuestId
                        // treats as no id.
                        if ((line = bufReader.readLine()) != null)
                            uuid = line;
                    }
                } else {
                    System.out.println("找不到指定的文件");
                }
            } catch (Exception e) {
                System.out.println("读取文件内容出错");
                e.printStackTrace();
            }
        }
        return uuid;
    }

    //save or update guestId into sharedPreference
    public void setSharedPreference(String uuid) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("uuid", uuid);
        editor.commit();
    }

    //get guestId
    public String getGuestId() {
        //1. get guestId from sharedPreference
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String s = settings.getString("uuid", ""); //get saved data
        if (!s.equals("")) //if get uuid data from sharedPreference
        {
            NLog.d("get uuid from sharedPreference success", s);
            return s;
        }

        //2. if sharedPreference don't have data, get guestId from file
        final String sgetStorage = getStorageUUID();
        // An id found only in the file is copied into preferences, so the next call returns at
        // step 1.
        if (!sgetStorage.equals("")) //if get uuid data from file
        {
            //save to sharedPreferenced
            setSharedPreference(sgetStorage);

            NLog.d("get uuid from file success", sgetStorage);
            return sgetStorage;
        }

        //3. if file don't have data, generate a new uuid
        final String uuid = generateUUID(); //get new uuid

        //save to sharedPreferenced
        setSharedPreference(uuid);

        //save to file
        setStorageUUID(uuid);

        NLog.d("get new uuid success", uuid);
        return uuid;
    }

    //clean guestId
    public void cleanGuestId() {
        //1. clear guestId in sharedPreference
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        // Writes "" instead of removing the key; getGuestId treats "" as absent.
        editor.putString("uuid", "");
        editor.commit();

        NLog.d("clear sharedPreferences uuid success", "success");
        //2. delete guestId file
        File urlFile = new File(filepath + "/" + kpfilename);
        if (urlFile.exists() && urlFile.isFile())
        {
            urlFile.delete();
        }
    }
}
