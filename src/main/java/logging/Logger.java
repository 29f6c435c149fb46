package logging;

import android.util.Log;

/**
 * Writes the app's debug messages to the log under one tag.
 */
public class Logger {
    public static void log(String message) {
        Log.d("VolumeBooster", message);
    }
}
