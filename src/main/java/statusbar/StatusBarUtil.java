/*
 * Sets an activity's status bar to the colour that a colour resource resolves to for that
 * activity.
 */
package statusbar;

import android.app.Activity;

import androidx.core.content.ContextCompat;

/**
 * Colours an activity's status bar.
 */
public class StatusBarUtil {

    public static void setColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
