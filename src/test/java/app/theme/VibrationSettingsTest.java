/*
 * Checks that vibration is on when nothing is saved, and that a value stored by setVibration is
 * what loadVibration reads back.
 */
package app.theme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VibrationSettingsTest {

    @Test
    public void onByDefaultAndTheSavedValueIsReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        VibrationSettings settings = VibrationSettings.getInstance();
        settings.loadVibration(context);
        assertTrue(settings.vibration);

        settings.setVibration(context, false);
        // The field is set to true by hand, so the next check passes only if loadVibration really
        // reads the saved false.
        settings.vibration = true;
        settings.loadVibration(context);
        assertFalse(settings.vibration);
    }
}
