/*
 * Keeps a single process-wide vibration flag that starts as true. loadVibration reads it from
 * preferences under "key_vibration", and setVibration updates the field and writes it back under
 * the same key.
 */
package app.theme;

import android.content.Context;

import prefs.PrefsHelper;

public class VibrationSettings {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed object.
     */
    private static volatile VibrationSettings instance;
    
    public boolean vibration = true;
    
    public static VibrationSettings getInstance() {
        if (instance == null) {
            synchronized (VibrationSettings.class) {
                if (instance == null) {
                    instance = new VibrationSettings();
                }
            }
        }
        return instance;
    }
    
    public void loadVibration(Context context) {
        // Passes Boolean.TRUE as the fallback and casts the result, so the stored value must be a
        // Boolean.
        vibration = (Boolean) PrefsHelper.get(context, "key_vibration", Boolean.TRUE);
    }
    
    public void setVibration(Context context, boolean vibration) {
        this.vibration = vibration;
        PrefsHelper.put(context, "key_vibration", vibration);
    }
}
