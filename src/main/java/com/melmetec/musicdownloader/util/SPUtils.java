/*
 * Wraps one private SharedPreferences file in a process-wide singleton with typed get and put
 * helpers. createInstance must run once before getInstance is used, or getInstance returns null.
 * Writes go through apply, so they are queued rather than committed before the method returns.
 */
package com.melmetec.musicdownloader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmetec.musicdownloader.base.MDApp;

public class SPUtils {
    /**
     * Set once by createInstance under the class lock, with the null check repeated inside the
     * lock; volatile so other threads see the fully built instance.
     */
    private static volatile SPUtils sInstance;

    private final SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getSharedPreferences("music_downloader_sp", Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(){
        return sInstance;
    }

    public static void createInstance(Context context){
        if (sInstance == null) {
            synchronized (SPUtils.class) {
                if (sInstance == null) {
                    sInstance = new SPUtils(context);
                }
            }
        }
    }

    public void putStringKeyValue(String key,String value){
        // When MDApp has no app context, the write is dropped without notice.
        if (MDApp.Companion.getAppContext() == null){
            return;
        }
        sp.edit().putString(key,value).apply();
    }

    public String getStringKeyValue(String key,String defaultValue){
        if(MDApp.Companion.getAppContext() == null){
            // With no app context this returns null, not defaultValue.
            return null;
        }
        return sp.getString(key,defaultValue);
    }

    public int getIntPlaytKeyValue(){
        return sp.getInt("play_sound_quality",0);
    }

    public void putIntKeyValue(String key,int value){
        sp.edit().putInt(key,value).apply();
    }

    /**
     * A missing int reads as 0 and a missing boolean as false, so callers cannot tell an unset key
     * from a stored 0 or false.
     */
    public int getIntKeyValue(String key){
        return sp.getInt(key,0);
    }

    public void putBooleanKeyValue(String key,boolean value){
        sp.edit().putBoolean(key,value).apply();
    }

    public boolean getBooleanKeyValue(String key){
        return sp.getBoolean(key,false);
    }

}
