package utils;

import android.os.Debug;

/**
 * Build-independent flags of the running app.
 */
public class AppFlags {

    /** Debugging is on while a debugger is attached. */
    public static boolean isDebug() {
        return Debug.isDebuggerConnected();
    }
}
