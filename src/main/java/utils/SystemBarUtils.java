/*
 * Reads the status bar height in pixels from the platform's status_bar_height dimension, giving 0
 * when that resource id is not found.
 */
package utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Sizes of the system bars.
 */
public class SystemBarUtils {

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
