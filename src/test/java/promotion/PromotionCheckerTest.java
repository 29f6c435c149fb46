/*
 * Checks that a promotion is available while nothing is purchased and unavailable after
 * setPurchased(true). Each showPromotion call moves the text to a different gift app's title.
 * Clicking the layout opens the store page of the app whose title is shown.
 */
package promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import settings.SettingsUtil;

@RunWith(RobolectricTestRunner.class)
public class PromotionCheckerTest {
    /**
     * JUnit makes one instance per test, so each test gets a new activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void availableWithGiftAppsUntilPurchased() {
        assertTrue(PromotionChecker.isAvailable(activity));
        SettingsUtil.setPurchased(activity, true);
        assertFalse(PromotionChecker.isAvailable(activity));
    }

    @Test
    public void showPromotionMovesOnToTheNextApp() {
        FrameLayout layout = new FrameLayout(activity);
        TextView info = new TextView(activity);
        SettingsUtil.showPromotion(activity, layout, new ImageView(activity), info);
        String first = info.getText().toString();
        // The same views are passed again, and the title must change, so the chosen app advances
        // between calls.
        SettingsUtil.showPromotion(activity, layout, new ImageView(activity), info);
        assertNotEquals(first, info.getText().toString());

        layout.performClick();
        // The expected package is found from the title now shown; findFirst takes the first app
        // with that title.
        String next = SettingsUtil.getGiftApps().stream()
                .filter(app -> app.getTitle().equals(info.getText().toString())).findFirst().get().getPackageName();
        assertEquals("market://details?id=" + next, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
