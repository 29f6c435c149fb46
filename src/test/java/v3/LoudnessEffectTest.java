/*
 * Checks that LoudnessEffect hands its gain to LoudnessEnhancer unchanged as millibels, 150 × 50 =
 * 7500. It also checks that a session change builds a new enhancer keeping the latest gain, 120 ×
 * 50 = 6000, and the enabled state.
 */
package v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.LoudnessEnhancer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoudnessEffectTest {

    @Test
    public void gainIsInMillibelsAndASessionChangeKeepsGainAndState() {
        LoudnessEffect effect = new LoudnessEffect();
        effect.setup(true, 150 * 50, 0);
        // The enhancer is read from the private field "enhancer" by reflection.
        LoudnessEnhancer first = ReflectionHelpers.getField(effect, "enhancer");
        assertEquals(7500f, first.getTargetGain(), 0f);

        effect.setGain(120 * 50);
        // Passing isEnabled() back keeps the current state, so the test checks both the effect's
        // flag and the new enhancer's.
        effect.updateSession(42, effect.isEnabled());
        LoudnessEnhancer moved = ReflectionHelpers.getField(effect, "enhancer");
        assertNotSame(first, moved);
        assertEquals(6000f, moved.getTargetGain(), 0f);
        assertEquals(42, effect.getSessionId());
        assertTrue(effect.isEnabled() && moved.getEnabled());
    }
}
