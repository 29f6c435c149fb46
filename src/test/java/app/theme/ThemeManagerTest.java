/*
 * Checks ThemeManager's theme list and how its chosen index is saved and reloaded. Each test takes
 * the shared instance and calls initialize to load the saved index. setCurrentIndex stores a
 * choice that a later initialize reads back.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void themesComeInTheirStoredOrderAndTheChoiceSurvivesInitialize() {
        ThemeManager manager = ThemeManager.getInstance();
        manager.initialize(context);
        // Expected themeId at each index from 0 to 5, so index 0 holds theme 2 and index 5 holds
        // theme 6.
        int[] themeIds = {2, 1, 4, 5, 3, 6};
        for (int i = 0; i < themeIds.length; i++) {
            manager.setCurrentIndex(context, i);
            assertEquals(themeIds[i], manager.getCurrentTheme().themeId);
            assertNotEquals(0, manager.getCurrentTheme().volChooseSchedule);
        }
        // After the loop the index is 5, the last theme, and that theme is dark.
        assertTrue(manager.getCurrentTheme().isDark);

        manager.setCurrentIndex(context, 1);
        manager.initialize(context);
        assertEquals(1, manager.getCurrentIndex());
        assertEquals(1, manager.getCurrentTheme().themeId);
        assertFalse(manager.getCurrentTheme().isDark);
    }

    @Test
    public void aMissingOrOutOfRangeIndexGivesTheBlankTheme() {
        ThemeManager manager = ThemeManager.getInstance();
        manager.initialize(context);
        // With nothing saved, the index is -1 and the current theme is a blank one whose themeId
        // is 0.
        assertEquals(-1, manager.getCurrentIndex());
        assertEquals(0, manager.getCurrentTheme().themeId);

        // Indexes 0 to 5 hold themes, so 6 is past the end, and reloading it still gives the blank
        // theme with every field 0.
        manager.setCurrentIndex(context, 6);
        manager.initialize(context);
        assertEquals(0, manager.getCurrentTheme().themeId);
        assertEquals(0, manager.getCurrentTheme().background);
    }
}
