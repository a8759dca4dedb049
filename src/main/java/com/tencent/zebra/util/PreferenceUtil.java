/*
 * Stores and reads boolean flags in the app's default SharedPreferences. The public strings are
 * key names for those flags, and a key that was never written reads as false.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil {
    /**
     * The fields are static but not final, so reassigning one changes the key used by every
     * caller.
     */
    public static String guide_nextpage = "guide_nextpage";
    public static String guide_click = "guide_click";
    public static String guide3Tag = "guide3Tag";
    public static String guideTag_imagefilter = "guideTag_imagefilter";
    public static String guideTag_watermark = "guideTag_watermark";
    public static String guideTag_move = "guideTag_move";
    
    /**
     * Writes one boolean under Key in the default preferences file, skipping the write if the
     * preferences or editor object is null.
     */
    public static void setDefaultPrefernceBoolean(Context mContext,String Key,boolean flag){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        if(preferences!=null){
            SharedPreferences.Editor editor = preferences.edit();
            if(editor!=null){
                editor.putBoolean(Key, flag);
                    // When Util.hasGingerbread() is true, apply writes to disk asynchronously;
                    // otherwise commit writes synchronously on the calling thread.
                    if(Util.hasGingerbread()){
                        editor.apply();
                    }else{
                        editor.commit();
                    }
            }
        }
    }
    
    /**
     * Returns false both for a missing key and when no preferences object is available.
     */
    public static boolean getDefaultPrefernceBoolean(Context mContext,String Key){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        if(preferences!=null){
            return preferences.getBoolean(Key, false);
        }else{
            return false;
        }
    }

}
