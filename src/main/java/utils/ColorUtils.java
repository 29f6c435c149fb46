package utils;

import android.graphics.Color;

/**
 * Colour arithmetic for the notification's icons.
 */
public class ColorUtils {

    public static int adjustAlpha(int color, float factor) {
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
    }
}
