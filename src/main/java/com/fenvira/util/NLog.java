/*
 * Filters logcat output through a bit mask of levels, and forwards separate messages to the Unity
 * object named NLogManagerHelper.
 */
package com.fenvira.util;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public final class NLog {

    public static int DEBUG = 0x01;
    public static int  INFO = 0x01 << 1;
    public static int  WARN = 0x01 << 2;
    public static int ERROR = 0x01 << 3;
    public static int NONE = 0x00;
    public static int ALL = DEBUG | INFO | WARN | ERROR;
    static int _level = ALL;
    public static void setLevel(int level) { _level = level; }

    /**
     * True only when every bit of level is set; after setLevel(WARN | ERROR), which is 12, DEBUG
     * gives 12 & 1 = 0 and is skipped.
     */
    static boolean isLevel(int level) {
        return (_level & level) == level;
    }
    public static void i(String tag, String msg) {
        if (isLevel(INFO)) Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isLevel(DEBUG)) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isLevel(ERROR)) Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (isLevel(WARN)) Log.w(tag, msg);
    }

    static String objectName = "NLogManagerHelper";

    /**
     * Not filtered by _level: these always call UnitySendMessage.
     */
    public static void Error(String message) {
        UnityPlayer.UnitySendMessage(objectName, "LogError", message);
    }

    public static void Info(String message) {
        UnityPlayer.UnitySendMessage(objectName, "LogInfo", message);
    }

    public static void Warning(String message) {
        UnityPlayer.UnitySendMessage(objectName, "LogWarning", message);
    }
}
