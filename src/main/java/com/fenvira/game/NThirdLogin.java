/*
 * Bridges in-game actions to Android: a lazily created singleton whose state is all static, with
 * resource lookups that go through UnityPlayer.currentActivity. Of its action methods, only Init
 * and Pay do anything. Pay parses a JSON order into the shared product map, then on the UI thread
 * builds a web URL from the "thirdpayurl" string resource and opens WebPageActivity with it. Most
 * other action methods are empty.
 */
package com.fenvira.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import com.fenvira.android.WebPageActivity;
import com.fenvira.util.NLog;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NThirdLogin {

    static String TAG = NThirdLogin.class.getSimpleName();

    static String m_translate = "";
    static NThirdLogin m_instance;
    static HashMap<String, String> m_productMap;

    /**
     * Every field is static, so all instances would share the same state anyway.
     */
    public static NThirdLogin Instance() {
        if (m_instance == null) {
            m_instance = new NThirdLogin();
        }
        return m_instance;
    }

    static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    static String getPackageName() {
        return getCurrentActivity().getPackageName();
    }

    /**
     * Resources.getIdentifier returns 0 when the current activity's package has no resource of
     * that name and type.
     */
    public static int getIdentifier(String name, String def) {
        String packageName = getPackageName();
        Resources res = getCurrentActivity().getResources();
        return res.getIdentifier(name, def, packageName);
    }

    /**
     * Returns str unchanged when the id is 0, so getStringResources("thirdpayurl", "") yields ""
     * if that string resource is missing.
     */
    public static String getStringResources(String name, String str) {
        int id = getIdentifier(name, "string");
        if (id > 0)
            str = getCurrentActivity().getResources().getString(id);
        return str;
    }

    void Init(String translate) {
        m_translate = translate;
    }

    void Login() {
    }

    void Logout() {
    }

    void Exit(String data) {

    }

    /**
     * Replaces the map on every call, so GetProductMap reflects only the latest order. The catch
     * covers only posting the runnable, which runs later outside it.
     */
    void Pay(String data) {
        m_productMap = new HashMap<String, String>();
        JsonToHashMap(data, m_productMap);
        try {
            getCurrentActivity().runOnUiThread(new Runnable() {

                public void run() {
                    String roleName = "";
                    String serverName = "";

                    // A missing key leaves an empty string, giving an empty query value.
                    if (m_productMap.containsKey("Role_Name")) {
                        roleName = m_productMap.get("Role_Name");
                    }
                    if (m_productMap.containsKey("Server_Name")) {
                        serverName = m_productMap.get("Server_Name");
                    }
                    // With {"Role_Name":"A B","Server_Name":"S1"}, the extra becomes base +
                    // "?nickname=A%20B&sname=S1", because Uri.encode percent-encodes spaces and
                    // reserved characters.
                    String url = NThirdLogin.getStringResources("thirdpayurl", "") + "?nickname=%s&sname=%s";
                    Intent intent = new Intent(getCurrentActivity(), WebPageActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("url", String.format(url, Uri.encode(roleName), Uri.encode(serverName)));

                    intent.putExtras(bundle);
                    getCurrentActivity().startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            NLog.w(TAG, e.toString());
        }
    }

    void HideToolBar() {
    }

    void ShowToolBar() {
    }

    void SubmitLoginGameRole(String data) {
    }

    void CreateRole(String data) {
    }

    void UpgradeRole(String data) {
    }

    void ReportOptData(String data) {

    }

    void BugReport(String data) {

    }

    void UserCenter(String data) {
    }

    /**
     * Null until Pay has run once.
     */
    public HashMap<String, String> GetProductMap() {
        return m_productMap;
    }

    public String getTranslate() {
        return m_translate;
    }

    /**
     * getString turns numbers, booleans and nested objects into their text form. Invalid JSON only
     * logs a warning and leaves the map empty.
     */
    void JsonToHashMap(String json, HashMap<String, String> map) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            Iterator<String> iterator = jsonObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObj.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            NLog.w(TAG, "JsonToHashMap数据解析错误：" + e.toString());
        }
    }
}
