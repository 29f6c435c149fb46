/*
 * Checks VbService through its expanded notification and through the way it handles audio-session
 * broadcasts. Each test saves theme index 1, creates the service and idles for a second, and the
 * service is destroyed afterwards. expandedView inflates the current notification's big layout so
 * that tap can click its buttons and wait for the service to act.
 */
package com.fenvaro.volumebooster3.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.LoudnessEnhancer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import app.theme.ThemeManager;
import model.NotificationTheme;
import v3.LoudnessEffect;
import volume.booster.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VbServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<VbService> controller;
    private VbService service;

    @Before
    public void startService() {
        // The notification's colours and images come from the current theme, which the last test
        // reads again.
        ThemeManager.getInstance().setCurrentIndex(app, 1);
        controller = Robolectric.buildService(VbService.class).create();
        service = controller.get();
        idle(1);
    }

    @After
    public void stopService() {
        controller.destroy();
    }

    private void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private View expandedView() {
        // Each call inflates a fresh copy of notification 1's big content view, so the copy shows
        // the service's state at that moment.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1)
                .bigContentView.apply(app, new FrameLayout(app));
    }

    private void tap(View view, int id) {
        view.findViewById(id).performClick();
        // One second lets the click's pending intent reach the service.
        idle(1);
    }

    @Test
    public void notificationButtonsActOnTheServiceWithinZeroTo200() {
        View view = expandedView();
        tap(view, R.id.btn200);
        // Adding at 200 leaves the level at 200, the upper bound.
        tap(view, R.id.iv_add_volume);
        assertEquals(200, service.getBoostLevel());
        tap(view, R.id.btn30);
        // Adding from 0 gives 10, so one step is 10. From the 30 preset, three reduce taps reach 0
        // and the fourth cannot go lower.
        for (int i = 0; i < 4; i++) tap(view, R.id.iv_reduce_volume);
        assertEquals(0, service.getBoostLevel());
        tap(view, R.id.iv_add_volume);
        assertEquals(10, service.getBoostLevel());
        assertTrue(service.isLoudnessEnabled());
        tap(view, R.id.btnSwitch);
        assertFalse(service.isLoudnessEnabled());
        tap(view, R.id.btnSwitch);
        assertTrue(service.isLoudnessEnabled());
        // Close makes the service stop itself and turns loudness off.
        tap(view, R.id.iv_close);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(service.isLoudnessEnabled());
    }

    @Test
    public void theGainIsLevelTimes50MillibelsOnTheReportedSession() {
        service.setBoostLevel(120);
        // A music app's metadata-changed broadcast carrying audio session 7 makes the service
        // attach its effect to that session.
        app.sendBroadcast(new Intent("com.spotify.music.metadatachanged").putExtra("track", "Song")
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 7));
        // Two seconds give time to deliver the broadcast and set up the effect.
        idle(2);
        // Both are private fields, so they are read by reflection.
        LoudnessEffect effect = ReflectionHelpers.getField(service, "loudnessEffect");
        LoudnessEnhancer enhancer = ReflectionHelpers.getField(effect, "enhancer");
        assertEquals(7, effect.getSessionId());
        // LoudnessEnhancer's target gain is in millibels, and level 120 times 50 gives 6000.
        assertEquals(6000f, enhancer.getTargetGain(), 0f);
        assertTrue(enhancer.getEnabled());
    }

    @Test
    public void expandedNotificationShowsTheLevelAndLightsOnlyTheMatchingPreset() {
        // Idles so the new level reaches the notification before it is inflated.
        service.setBoostLevel(150);
        idle(1);
        View view = expandedView();
        NotificationTheme theme = ThemeManager.getInstance().getCurrentTheme();
        assertEquals("150%", ((TextView) view.findViewById(R.id.tv_value)).getText().toString());
        int[] presets = {R.id.iv30, R.id.iv100, R.id.iv150, R.id.iv200};
        for (int id : presets) {
            // Only the 150 preset shows volChooseSchedule, while 30, 100 and 200 show
            // volChooseDefault. Each is checked by the resource its drawable was created from.
            int expected = id == R.id.iv150 ? theme.volChooseSchedule : theme.volChooseDefault;
            assertEquals(expected, shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
        // The matching label, 150, takes colorLight, and a non-matching one, 100, takes
        // colorDefault.
        assertEquals(app.getColor(theme.colorLight), ((TextView) view.findViewById(R.id.tv150)).getCurrentTextColor());
        assertEquals(app.getColor(theme.colorDefault), ((TextView) view.findViewById(R.id.tv100)).getCurrentTextColor());
    }
}
