/*
 * Fills the 1x1 home-screen widget for the BaseWidget hooks: getLayoutId names the layout and
 * updateViews writes into its RemoteViews. updateViews wires two taps, one on the whole widget to
 * open MainActivity and one on the volume icon to send a service intent. It then paints the
 * background, switch, lamp, tinted volume icon and percentage from the current theme and
 * VolumeState.
 */
package com.fenvaro.volumebooster3.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.fenvaro.volumebooster3.activity.MainActivity;
import com.fenvaro.volumebooster3.service.VbService;

import base.BaseWidget;

import base.PendingIntents;

import volume.booster.R;

import app.theme.ThemeManager;

import model.NotificationTheme;

import volume.VolumeState;

import utils.DrawableUtils;

public class Widget1x1 extends BaseWidget {
    private static Widget1x1 mInstance;

    /**
     * Lazily creates an instance on the first call and returns the stored one after that.
     */
    public static Widget1x1 getInstance() {
        if (mInstance == null) {
            synchronized (Widget1x1.class) {
                mInstance = new Widget1x1();
            }
        }
        return mInstance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_1x1;
    }

    @Override
    protected void updateViews(Context context, RemoteViews views) {
        views.setOnClickPendingIntent(R.id.widget_layout, PendingIntents.getActivityIntent(context, MainActivity.class));
        views.setOnClickPendingIntent(R.id.iv_vol, createPendingIntent(context));

        NotificationTheme currentTheme = ThemeManager.getInstance().getCurrentTheme();
        boolean isActive = VolumeState.isEnabled();
        int progress = VolumeState.getLevel();
        try {
            views.setImageViewResource(R.id.iv_bg, currentTheme.widgetSwitchBackground);
            views.setImageViewResource(R.id.iv_btn, currentTheme.widgetSwitch);
            views.setImageViewResource(R.id.iv_lamp, isActive ? currentTheme.widgetSpectrumOn : currentTheme.widgetSpectrumOff);

            // The enabled state picks the on or off theme color, and that one color tints both the
            // icon and the text so they match.
            int color = ContextCompat.getColor(context, isActive ? currentTheme.widgetColor : currentTheme.widgetOffColor);
            views.setImageViewBitmap(R.id.iv_vol, DrawableUtils.createTintedBitmap(context, R.drawable.btn_widget_voiced_shut, color));
            views.setTextColor(R.id.tv_value, color);
            // The level is shown as a percentage, so a level of 150 reads "150%".
            views.setTextViewText(R.id.tv_value, progress + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private PendingIntent createPendingIntent(Context context) {
        // The action is fixed when the views are updated, so a tap sends whichever action matched
        // the service state at the last update, not at the time of the tap.
        boolean isServiceRun = VbService.getInstance() != null;
        String action = isServiceRun ? "volume.booster.NOTIFY_SWITCH_ACTION" : "volume.booster.WIDGET_START_SERVICE";
        return PendingIntents.getServiceIntent(context, action, VbService.class);
    }
}
