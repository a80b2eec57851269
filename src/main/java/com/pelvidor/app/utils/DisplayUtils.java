/*
 * Picks which progress badge image class to request for this screen, from its density bucket and a
 * big-or-small flag. The flag chooses the LARGE or SMALL family, and the density chooses the MDPI,
 * HDPI or XHDPI image within that family.
 */
package com.pelvidor.app.utils;

import android.util.DisplayMetrics;

import com.pelvidor.api.ProgressBadgeImageClass;

public class DisplayUtils {
    
    /**
     * Matches densityDpi exactly against five bucket constants. Any other value, whether above 320
     * dpi or between buckets, falls to the default and gets the XHDPI image. For example, 480 dpi
     * with isBig true yields ANDROID_LARGE_XHDPI.
     */
    public static ProgressBadgeImageClass getImageClass(DisplayMetrics displayMetrics, boolean isBig) {
        
        ProgressBadgeImageClass imageClass;
        
        if (isBig) {
            switch (displayMetrics.densityDpi) {
                case DisplayMetrics.DENSITY_HIGH: // 240 dpi
                    imageClass = ProgressBadgeImageClass.ANDROID_LARGE_HDPI;
                    break;
                case DisplayMetrics.DENSITY_XHIGH: // 320 dpi
                    imageClass = ProgressBadgeImageClass.ANDROID_LARGE_XHDPI;
                    break;
                case DisplayMetrics.DENSITY_DEFAULT: // 160 dpi
                    imageClass = ProgressBadgeImageClass.ANDROID_LARGE_MDPI;
                    break;
                // 213 dpi lies between the MDPI and XHDPI buckets and gets the HDPI image.
                case DisplayMetrics.DENSITY_TV: // 213 dpi
                    imageClass = ProgressBadgeImageClass.ANDROID_LARGE_HDPI;
                    break;
                // 120 dpi gets MDPI, the lowest density this method ever returns, in both
                // families.
                case DisplayMetrics.DENSITY_LOW: // 120 dpi
                    imageClass = ProgressBadgeImageClass.ANDROID_LARGE_MDPI;
                    break;
                default:
                    imageClass = ProgressBadgeImageClass.ANDROID_LARGE_XHDPI;
                    break;
            }
        } else { // small
            switch (displayMetrics.densityDpi) {
                case DisplayMetrics.DENSITY_HIGH: // 240 dpi
                    imageClass = ProgressBadgeImageClass.ANDROID_SMALL_HDPI;
                    break;
                case DisplayMetrics.DENSITY_XHIGH: // 320 dpi
                    imageClass = ProgressBadgeImageClass.ANDROID_SMALL_XHDPI;
                    break;
                case DisplayMetrics.DENSITY_DEFAULT: // 160 dpi
                    imageClass = ProgressBadgeImageClass.ANDROID_SMALL_MDPI;
                    break;
                case DisplayMetrics.DENSITY_TV: // 213 dpi
                    imageClass = ProgressBadgeImageClass.ANDROID_SMALL_HDPI;
                    break;
                case DisplayMetrics.DENSITY_LOW: // 120 dpi
                    imageClass = ProgressBadgeImageClass.ANDROID_SMALL_MDPI;
                    break;
                default:
                    imageClass = ProgressBadgeImageClass.ANDROID_SMALL_XHDPI;
                    break;
            }
            
        }
        
        return imageClass;
    }
}
