/*
 * Fills the 2x1 home-screen widget in the same way as the 1x1 version, adding reduce and add
 * volume buttons and a title. Taps on the widget body open MainActivity. The reduce and add
 * buttons always send their own service actions. The volume icon sends either the switch action or
 * the start action, depending on whether a service instance exists. The background, switch and
 * lamp come from the current theme. The three icons, the title and the value are all tinted with
 * one on or off color chosen from VolumeState.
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

public class Widget2x1 extends BaseWidget {
    private static Widget2x1 mInstance;

    /**
     * Lazily creates an instance on the first call and returns the stored one after that.
     */
    public static Widget2x1 getInstance() {
        if (mInstance == null) {
            synchronized (Widget2x1.class) {
                mInstance = new Widget2x1();
            }
        }
        return mInstance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_2x1;
    }

    @Override
    protected void updateViews(Context context, RemoteViews views) {
        views.setOnClickPendingIntent(R.id.widget_layout, PendingIntents.getActivityIntent(context, MainActivity.class));
        // Unlike iv_vol, the reduce and add buttons send a fixed action whether or not a VbService
        // instance exists.
        views.setOnClickPendingIntent(R.id.iv_reduce_volume, PendingIntents.getServiceIntent(context, "volume.booster.NOTIFY_REDUCE_VOL_ACTION", VbService.class));
        views.setOnClickPendingIntent(R.id.iv_add_volume, PendingIntents.getServiceIntent(context, "volume.booster.NOTIFY_ADD_VOL_ACTION", VbService.class));
        views.setOnClickPendingIntent(R.id.iv_vol, createPendingIntent(context));

        NotificationTheme currentTheme = ThemeManager.getInstance().getCurrentTheme();
        boolean isActive = VolumeState.isEnabled();
        int progress = VolumeState.getLevel();
        try {
            // Uses widgetSpectrumBackground rather than widgetSwitchBackground to fit the wider layout.
            views.setImageViewResource(R.id.iv_bg, currentTheme.widgetSpectrumBackground);
            views.setImageViewResource(R.id.iv_btn, currentTheme.widgetSwitch);
            views.setImageViewResource(R.id.iv_lamp, isActive ? currentTheme.widgetSpectrumOn : currentTheme.widgetSpectrumOff);

            // Worked example: when enabled, widgetColor is used for all three bitmaps and both
            // texts; when disabled, widgetOffColor is used instead.
            int color = ContextCompat.getColor(context, isActive ? currentTheme.widgetColor : currentTheme.widgetOffColor);
            views.setImageViewBitmap(R.id.iv_reduce_volume, DrawableUtils.createTintedBitmap(context, R.drawable.btn_widget_reduce_off_01, color));
            views.setImageViewBitmap(R.id.iv_add_volume, DrawableUtils.createTintedBitmap(context, R.drawable.btn_widget_increase_off_01, color));
            views.setImageViewBitmap(R.id.iv_vol, DrawableUtils.createTintedBitmap(context, R.drawable.btn_widget_voiced_shut, color));
            // The title gets the same color as the value, so the whole widget dims together when
            // disabled.
            views.setTextColor(R.id.tv_title, color);
            views.setTextColor(R.id.tv_value, color);
            // The level is shown as a percentage; a level of 80 reads "80%".
            views.setTextViewText(R.id.tv_value, progress + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The service's presence is checked only at update time, so the chosen action can lag behind
     * the actual service state until the next update.
     */
    private PendingIntent createPendingIntent(Context context) {
        boolean isServiceRun = VbService.getInstance() != null;
        String action = isServiceRun ? "volume.booster.NOTIFY_SWITCH_ACTION" : "volume.booster.WIDGET_START_SERVICE";
        return PendingIntents.getServiceIntent(context, action, VbService.class);
    }
}
