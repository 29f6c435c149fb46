/*
 * Places one widget of each size through Robolectric's widget manager and follows both through the
 * booster service's life. Before the service exists, each widget shows 30% with the spectrum-off
 * lamp, and a tap on its icon starts the service with ACTION_WIDGET_SERVICE. Once VbService runs
 * with level 80, both show 80% with the lamp on, and the icon sends ACTION_NOTIFY_SWITCH. After
 * that switch turns loudness off, the lamp goes off while the level stays at 80%. assertShows
 * reads the level text and the lamp's image id.
 */
package com.fenvaro.volumebooster3.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import app.theme.ThemeManager;
import com.fenvaro.volumebooster3.service.VbService;
import model.NotificationTheme;
import volume.booster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private void assertShows(View view, String level, int lamp) {
        assertEquals(level, ((TextView) view.findViewById(R.id.tv_value)).getText().toString());
        assertEquals(lamp, shadowOf(((ImageView) view.findViewById(R.id.iv_lamp)).getDrawable()).getCreatedFromResId());
    }

    private String tapIcon(View view) {
        view.findViewById(R.id.iv_vol).performClick();
        // getNextStartedService takes the intent off the shadow's queue, so each tap is read
        // exactly once.
        return shadowOf(app).getNextStartedService().getAction();
    }

    @Test
    public void iconStartsTheBoosterThenSwitchesItAndTheWidgetsFollow() {
        ThemeManager.getInstance().setCurrentIndex(app, 1);
        NotificationTheme theme = ThemeManager.getInstance().getCurrentTheme();
        int one = widgets.createWidget(Widget1x1.class, R.layout.widget_1x1);
        int two = widgets.createWidget(Widget2x1.class, R.layout.widget_2x1);
        for (int id : new int[] {one, two}) {
            assertShows(widgets.getViewFor(id), "30%", theme.widgetSpectrumOff);
            assertEquals(VbService.ACTION_WIDGET_SERVICE, tapIcon(widgets.getViewFor(id)));
        }

        ServiceController<VbService> controller = Robolectric.buildService(VbService.class).create();
        VbService service = controller.get();
        service.setBoostLevel(80);
        // Advancing the main looper by a second runs the widget updates posted after the level
        // change.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int id : new int[] {one, two}) {
            assertShows(widgets.getViewFor(id), "80%", theme.widgetSpectrumOn);
        }
        Intent action = new Intent(VbService.ACTION_NOTIFY_SWITCH);
        assertEquals(action.getAction(), tapIcon(widgets.getViewFor(one)));
        // The shadow only records started services, so the switch intent is handed to
        // onStartCommand by hand.
        service.onStartCommand(action, 0, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(service.isLoudnessEnabled());
        assertShows(widgets.getViewFor(two), "80%", theme.widgetSpectrumOff);
        assertEquals(VbService.ACTION_NOTIFY_SWITCH, tapIcon(widgets.getViewFor(two)));
        controller.destroy();
    }
}
