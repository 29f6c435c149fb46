package utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

/**
 * Reads the text colour that the system's style gives to a text view of a layout, such as the
 * notification's title.
 */
public class ThemeHelper {

    public static int getThemeColor(Context context, int layoutId, int textViewId) {
        TextView text = LayoutInflater.from(context).inflate(layoutId, null).findViewById(textViewId);
        return text.getCurrentTextColor();
    }
}
