/*
 * Process-wide singleton over a SharedPreferences file named "prefs", exposing three boolean
 * settings. Each getter reads the file anew and each setter commits synchronously, so a value
 * written by one call is seen by the next.
 */
package com.galvavel.seetao;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * 应用全局设置
 */
public class Settings {
    private static final String KEY_TEST_ENVIRONMENT = "KeyTestEnvironment";
    private static final String KEY_SHAKE_SOUND_ON = "KeyShakeSoundOn";
    private static final String KEY_PUSH_MSG_ON = "KeyPushMsgOn";
    private static final String PREFS_NAME = "prefs";
    /**
     * Both flags follow BuildConfig.DEBUG, so in this build the test-environment default is false.
     */
    private static final boolean IS_ENABLED_FLAG = BuildConfig.DEBUG;
    private static final boolean IS_DEBUG_FLAG = BuildConfig.DEBUG;

    private static Settings instance;

    private Context context;

    private Settings(Context context) {
        this.context = context;
    }

    public static Settings getInstance(Context context) {
        // The first caller's context is kept for the singleton's lifetime; contexts passed on
        // later calls are ignored.
        if (instance == null) {
            instance = new Settings(context);
        }
        return instance;
    }

    private SharedPreferences getPrefs() {
        // MODE_MULTI_PROCESS makes the file be reloaded when another process has changed it.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    public boolean isTestEnvironment() {
        return getPrefs().getBoolean(KEY_TEST_ENVIRONMENT, IS_ENABLED_FLAG);
    }

    public void setTestEnvironment(boolean isTestEnv) {
        getPrefs().edit().putBoolean(KEY_TEST_ENVIRONMENT, isTestEnv).commit();
    }
    
    public void setShakeSoundOn(boolean isOn){
        getPrefs().edit().putBoolean(KEY_SHAKE_SOUND_ON, isOn).commit();
    }
    
    public boolean isShakeSoundOn(){
        return getPrefs().getBoolean(KEY_SHAKE_SOUND_ON, true);
    }
    
    public void setPushMsgOn(boolean isOn){
        getPrefs().edit().putBoolean(KEY_PUSH_MSG_ON, isOn).commit();
    }
    
    public boolean isPushMsgOn(){
        // Push messages count as on until the key is written; PushReceiver checks this before
        // posting a notification.
        return getPrefs().getBoolean(KEY_PUSH_MSG_ON, true);
    }
}
