package com.fenvaro.volumebooster3.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<VbService> controller;
    private VbService service;
    private MainActivity activity;
    private VolumeSeekbar seekbar;

    @Before
    public void openMainScreen() {
        ThemeManager.getInstance().setCurrentIndex(app, 1);
        controller = Robolectric.buildService(VbService.class).create();
        service = controller.get();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        seekbar = activity.findViewById(R.id.volume_seekbar);
        idle();
    }

    @After
    public void stopService() {
        controller.destroy();
    }

    private void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private int savedLevel() {
        return (Integer) PrefsHelper.get(app, "boost_level", 0);
    }

    @Test
    public void sliderPresetsAndSwitchDriveTheServiceAndABroadcastMovesTheSlider() {
        seekbar.setFromUser(true);
        seekbar.setProgress(120);
        assertEquals(120, service.getBoostLevel());
        assertEquals(120, savedLevel());
        tap(R.id.btn_150);
        assertEquals(150, service.getBoostLevel());
        assertEquals(150, savedLevel());
        assertEquals(150, seekbar.getProgress());
        assertTrue(activity.findViewById(R.id.btn_150).isSelected());

        tap(R.id.btn_switch);
        assertFalse(service.isLoudnessEnabled());
        assertFalse(activity.findViewById(R.id.btn_150).isSelected() || seekbar.isEnabled());
        tap(R.id.btn_switch);
        assertTrue(service.isLoudnessEnabled() && seekbar.isEnabled());

        app.sendBroadcast(new Intent(VbService.UPDATE_VOL_PROGRESS).putExtra("progress", 80));
        idle();
        assertEquals(80, seekbar.getProgress());
    }

    @Test
    public void drawerVibrationRowTogglesAndSaves() {
        NavigationView navigation = activity.findViewById(R.id.navigation);
        CheckBox box = activity.findViewById(R.id.cb_swtich);
        assertTrue(box.isChecked());
        navigation.getMenu().performIdentifierAction(R.id.nav_vibration, 0);
        assertFalse(box.isChecked() || VibrationSettings.getInstance().vibration);
        assertEquals(false, PrefsHelper.get(app, "key_vibration", true));
    }

    @Test
    public void aPurchaseHidesTheBannerThePromotionAndTheVipButton() {
        AdLayout banner = activity.findViewById(R.id.ad_layout);
        View promotion = activity.findViewById(R.id.promotion_play_icon_layout);
        View vip = activity.findViewById(R.id.iv_theme);
        banner.addView(new View(app));
        assertEquals(View.VISIBLE, promotion.getVisibility());
        assertEquals(View.VISIBLE, vip.getVisibility());
        new KuxunVipState(app).setVipNow(true);
        idle();
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, promotion.getVisibility());
        assertEquals(View.GONE, vip.getVisibility());
    }
}
