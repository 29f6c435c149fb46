/*
 * Checks the route from the splash to theme choice or the main screen, saving a chosen theme, and
 * the hand-off to buying a locked one. next reads the next started activity not yet read, and
 * chooseTheme opens ThemeActivity, taps a row and then OK.
 */
package com.fenvaro.volumebooster3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import app.theme.ThemeManager;

import fenvaro.iab.lib.vip.activity.KuxunVipBillingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import volume.booster.R;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndThemeTest {

    /**
     * Robolectric hands out each started intent once, so a second call returns the following
     * intent or null, and null throws here.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * getChildAt counts only rows that have been laid out, so the position must be on screen.
     */
    private static ThemeActivity chooseTheme(int position) {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        ((RecyclerView) activity.findViewById(R.id.rv_theme)).getChildAt(position).performClick();
        activity.findViewById(R.id.tv_ok).performClick();
        return activity;
    }

    @Test
    public void aFirstStartGoesToThemeChoiceAndALaterOneToTheMainScreen() {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        // With no saved theme, the splash goes to theme choice and finishes itself.
        assertEquals(ThemeActivity.class.getName(), next(launch));
        assertTrue(launch.isFinishing());

        // Saving an index marks a theme as chosen, so the next start goes straight to the main
        // screen.
        ThemeManager.getInstance().setCurrentIndex(RuntimeEnvironment.getApplication(), 1);
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), next(launch));
    }

    @Test
    public void aFreeThemeIsSavedAndOpensTheThemedMainScreen() {
        ThemeActivity activity = chooseTheme(1);
        // Reloading from storage proves that the choice was saved, not only held in memory.
        ThemeManager.getInstance().initialize(activity);
        assertEquals(1, ThemeManager.getInstance().getCurrentIndex());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TextView title = mainActivity.findViewById(R.id.tv_title);
        // With index 1 saved, the main screen's title takes colorTitle01.
        assertEquals(ContextCompat.getColor(mainActivity, R.color.colorTitle01), title.getCurrentTextColor());
    }

    @Test
    public void aLockedThemeLeadsToBuyingWithNoThemeSaved() {
        // Row 4 holds a locked theme. Pressing OK opens the billing screen and saves nothing, so
        // the index stays -1.
        ThemeActivity activity = chooseTheme(4);
        assertEquals(KuxunVipBillingActivity.class.getName(), next(activity));
        assertEquals(-1, ThemeManager.getInstance().getCurrentIndex());
    }

    @Test
    public void backAfterAThemeIsChosenLeavesThroughTheGate() {
        // With a theme already saved, back finishes the theme screen.
        ThemeManager.getInstance().setCurrentIndex(RuntimeEnvironment.getApplication(), 0);
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
