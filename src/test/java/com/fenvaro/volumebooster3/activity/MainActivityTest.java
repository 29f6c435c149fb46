/*
 * Checks that MainActivity's slider, preset buttons, loudness switch, drawer rows, VIP state and
 * permission requests drive VbService and the screen. Before each test a theme index is saved, a
 * VbService is created, the activity is set up and the main looper idles for a second, and after
 * each test the service is destroyed. tap clicks a view and then idles, and savedLevel reads the
 * stored boost level.
 */
package com.fenvaro.volumebooster3.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.media.audiofx.Visualizer;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import app.theme.ThemeManager;
import app.theme.VibrationSettings;
import com.fenvaro.volumeboost.view.AdLayout;
import com.fenvaro.volumebooster3.service.VbService;
import com.fenvaro.volumebooster3.view.VolumeSeekbar;
import fenvaro.iab.lib.vip.KuxunVipState;
import prefs.PrefsHelper;
import volume.booster.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<VbService> controller;
    private VbService service;
    private ActivityController<MainActivity> screen;
    private MainActivity activity;
    private VolumeSeekbar seekbar;

    @Before
    public void openMainScreen() {
        // Theme index 1 is saved before the screen is built, as it would be after a user's choice.
        ThemeManager.getInstance().setCurrentIndex(app, 1);
        // The service is created first, and the tests read the effects of the slider and buttons
        // from this instance.
        controller = Robolectric.buildService(VbService.class).create();
        service = controller.get();
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        seekbar = activity.findViewById(R.id.volume_seekbar);
        idle();
    }

    @After
    public void stopService() {
        controller.destroy();
    }

    private void idle() {
        // One second of main-looper time delivers posted work and any broadcasts sent before it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private int savedLevel() {
        // The level is read back as an Integer under boost_level, or 0 if nothing is saved.
        return (Integer) PrefsHelper.get(app, "boost_level", 0);
    }

    @Test
    public void sliderPresetsAndSwitchDriveTheServiceAndABroadcastMovesTheSlider() {
        // Marks the change as the user's, so setProgress reaches the service and storage, as the
        // next checks show.
        seekbar.setFromUser(true);
        seekbar.setProgress(120);
        assertEquals(120, service.getBoostLevel());
        assertEquals(120, savedLevel());
        // A preset sets the service, the stored level and the slider, and marks its own button as
        // selected.
        tap(R.id.btn_150);
        assertEquals(150, service.getBoostLevel());
        assertEquals(150, savedLevel());
        assertEquals(150, seekbar.getProgress());
        assertTrue(activity.findViewById(R.id.btn_150).isSelected());

        // Switching off disables loudness in the service, clears the preset selection and disables
        // the slider. Switching on again re-enables loudness and the slider.
        tap(R.id.btn_switch);
        assertFalse(service.isLoudnessEnabled());
        assertFalse(activity.findViewById(R.id.btn_150).isSelected() || seekbar.isEnabled());
        tap(R.id.btn_switch);
        assertTrue(service.isLoudnessEnabled() && seekbar.isEnabled());

        // The service's update broadcast with progress 80 moves the slider to 80 once the looper
        // delivers it.
        app.sendBroadcast(new Intent(VbService.UPDATE_VOL_PROGRESS).putExtra("progress", 80));
        idle();
        assertEquals(80, seekbar.getProgress());
    }

    @Test
    public void drawerVibrationRowTogglesAndSaves() {
        NavigationView navigation = activity.findViewById(R.id.navigation);
        CheckBox box = activity.findViewById(R.id.cb_swtich);
        // Vibration is on by default, so the box starts checked.
        assertTrue(box.isChecked());
        // The menu action sets the box, the shared VibrationSettings and the saved key_vibration
        // to false together.
        navigation.getMenu().performIdentifierAction(R.id.nav_vibration, 0);
        assertFalse(box.isChecked() || VibrationSettings.getInstance().vibration);
        assertEquals(false, PrefsHelper.get(app, "key_vibration", true));
    }

    @Test
    public void aPurchaseHidesTheBannerThePromotionAndTheVipButton() {
        AdLayout banner = activity.findViewById(R.id.ad_layout);
        View promotion = activity.findViewById(R.id.promotion_play_icon_layout);
        View vip = activity.findViewById(R.id.iv_theme);
        // A child is added so that the banner being emptied can be seen.
        banner.addView(new View(app));
        assertEquals(View.VISIBLE, promotion.getVisibility());
        assertEquals(View.VISIBLE, vip.getVisibility());
        // Sets VIP through a new KuxunVipState on the app. After idling, the screen has emptied
        // the banner and hidden the promotion and VIP views.
        new KuxunVipState(app).setVipNow(true);
        idle();
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, promotion.getVisibility());
        assertEquals(View.GONE, vip.getVisibility());
    }

    /** The device's capture sizes, which Robolectric's Visualizer lacks. */
    @Implements(Visualizer.class)
    public static class ShadowDeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Every Visualizer made in a test that lists this shadow reports capture sizes from
            // 128 to 1024.
            return new int[]{128, 1024};
        }
    }

    @Test
    @Config(shadows = ShadowDeviceVisualizer.class)
    public void recordAudioCancelledByTheOpenNotificationRequestIsAskedAgainAndItsGrantStartsCapture() {
        // Setting up the screen already asked for RECORD_AUDIO.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, first.requestedPermissions[0]);
        // As Android does while the notification request (made first) is open.
        activity.onRequestPermissionsResult(first.requestCode, new String[0], new int[0]);
        // Granting POST_NOTIFICATIONS under request code 1002 makes the screen ask for
        // RECORD_AUDIO again, as a new request.
        activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(first, again);
        assertEquals(Manifest.permission.RECORD_AUDIO, again.requestedPermissions[0]);

        // The permission dialog pauses the screen; granting and coming back starts the capture.
        screen.pause();
        // The grant is given to the app before the result is delivered, so permission checks made
        // on resume see it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(again.requestCode, again.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        screen.resume();
        // dataSource is a private field of the visualizer view, and visualizer is a private field
        // of dataSource, so both are read by reflection. An enabled Visualizer means capture has
        // started.
        Object capture = ReflectionHelpers.getField(activity.findViewById(R.id.visualizer), "dataSource");
        Visualizer visualizer = ReflectionHelpers.getField(capture, "visualizer");
        assertTrue(visualizer.getEnabled());
    }
}
