/*
 * Loads typefaces from assets/fonts into a shared cache keyed by name, and applies one either from
 * a view's XML attributes or by name.
 */
package com.tencent.ibg.common.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tencent.ibg.library.ApplicationHolder;

import java.util.HashMap;

/**
 * Typefaces from the app's assets (assets/fonts/NAME.ttf), loaded once each.
 */
public class FontUtil {
    /** The font of dialog titles. */
    public static final String TITLE_FONT = "title";

    private static final String FONT_ATTR = "font";
    private static final HashMap<String, Typeface> sCache = new HashMap<String, Typeface>();

    /**
     * Sets the typeface that the view's XML names in its "font" attribute (any namespace); does
     * nothing without one or when the font can't be loaded.
     */
    public static void applyFont(TextView view, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            // Only the first attribute named font is used; its namespace is not checked.
            if (FONT_ATTR.equals(attrs.getAttributeName(i))) {
                Typeface typeface = load(view.getContext(), attrs.getAttributeValue(i));
                if (typeface != null) {
                    view.setTypeface(typeface);
                }
                return;
            }
        }
    }

    /** The named font, or the default typeface when it can't be loaded. */
    public static Typeface getTypeface(String name) {
        Typeface typeface = load(ApplicationHolder.getApplication(), name);
        return typeface == null ? Typeface.DEFAULT : typeface;
    }

    /**
     * Synchronized so that concurrent callers share one cache without racing on it.
     */
    private static synchronized Typeface load(Context context, String name) {
        // A null or empty name gives null without touching the cache.
        if (name == null || name.length() == 0) {
            return null;
        }
        // Failed loads are cached as null too, so a missing font is tried only once.
        if (sCache.containsKey(name)) {
            return sCache.get(name);
        }
        // The extension is optional: title and title.ttf both load fonts/title.ttf, but they are
        // cached under separate keys.
        String path = "fonts/" + (name.endsWith(".ttf") ? name : name + ".ttf");
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            // no such asset
        }
        sCache.put(name, typeface);
        return typeface;
    }
}
