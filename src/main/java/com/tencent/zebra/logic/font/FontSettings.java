/*
 * Writes the chosen font name to the app's default shared preferences under FontManager's key, so
 * code reading that key picks it up.
 */
package com.tencent.zebra.logic.font;

import android.content.Context;
import android.preference.PreferenceManager;

import com.tencent.zebra.logic.fontdownload.FontManager;
import com.tencent.zebra.util.GlobalConfig;

/**
 * The font chosen for the watermark texts, kept where the text elements read it.
 */
public class FontSettings {

    /**
     * Does nothing while GlobalConfig has no context. Otherwise commit() writes synchronously and
     * blocks the calling thread until the disk write ends.
     */
    public static void saveFont(String fontName) {
        Context context = GlobalConfig.getContext();
        if (context == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .putString(FontManager.TAG_FONT_NAME, fontName).commit();
    }
}
