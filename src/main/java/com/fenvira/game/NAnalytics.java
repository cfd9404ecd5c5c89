/*
 * Provides one lazily created instance whose tracking methods only write a debug log line. Apart
 * from the channel logged by init, they ignore their arguments. firebaseEvent is the only method
 * that forwards data: it parses its parameter string into a map and passes it to NFirebase's
 * Event.
 */
package com.fenvira.game;

import com.fenvira.util.NLog;

import java.util.HashMap;

public class NAnalytics {
    static NAnalytics m_instance ;
    static String TAG = "NAnalytics";


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NAnalytics Instance() {
        if (m_instance == null) {
            m_instance = new NAnalytics();
        }
        return m_instance;
    }

    //  初始化 统计
    void init( String appid, String channel, boolean isDebug ){
        NLog.d(TAG, "init.channel " + channel );
    }


    // 设置用户信息
    void  setUser( String uid, String account, int level, int server, String props ){
        NLog.d(TAG, "serUsuer" );
    }

    // 设置levelID
    void setLevel( int level ){
        NLog.d(TAG, "setLevel" );

    }

    //开始一个关卡
    void levelStart( String levelId, String level ){
        NLog.d(TAG, "levelStart" );
    }

    //结束一个关卡。
    void levelFinish( String levelId ){
        NLog.d(TAG, "levelFinish" );
    }

    //关卡失败
    void levelFail( String levelId, String cause ){
        NLog.d(TAG, "levelFail" );
    }

    //firebase 统计事件
    void firebaseEvent(String event, String params){
        NLog.d(TAG, "firebaseEvent " + event + " " + params );
        HashMap<String,String> paramMap = new HashMap<String,String>();
        // Each line is one key=value pair. For example, "level=3\nmode=hard" gives {level=3,
        // mode=hard}. A line without '=' is dropped, a repeated key keeps its last value, and
        // "a=b=c" stores only "b".
        String[] arrParam = params.split("\n");
        for ( int iL = 0 ; iL < arrParam.length; ++iL ){
            String[] arrVal = arrParam[iL].split("=");
            if( arrVal.length >= 2 ){
                paramMap.put( arrVal[0] , arrVal[1] );
            }
        }
        NFirebase.Instance().Event( event, paramMap );
    }
}
