/*
 * Loads two typefaces from bundled font assets the first time each is requested. Each is kept in a
 * static field, so every later call in the process returns the same Typeface.
 */
package com.pelvidor.app.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils {
    
    private static Typeface DinFontRegular = null;
    private static Typeface DinFontMedium = null;
    
    public static Typeface getDinFontRegular(Context context) {
        // A null context skips loading and returns whatever is cached, which is null if nothing
        // was loaded yet.
        if (DinFontRegular == null && context != null) {
            DinFontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/DINRg___.ttf");
        }
        return DinFontRegular;
    }
    
    public static Typeface getDinFontMedium(Context context) {
        if (DinFontMedium == null && context != null) {
            DinFontMedium = Typeface.createFromAsset(context.getAssets(), "fonts/DINMd___.ttf");
        }
        return DinFontMedium;
    }
    
}
