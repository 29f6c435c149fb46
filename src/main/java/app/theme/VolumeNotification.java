/*
 * Builds the foreground notification that shows the current boost level and offers controls. Each
 * call to buildNotification reads the enabled flag and level from VolumeState and creates fresh
 * collapsed and expanded RemoteViews. It then tints the icons with a theme color and uses the
 * current NotificationTheme to mark the preset matching the level. Each button is wired to a
 * broadcast action, and the level presets carry the chosen level as an extra. The result goes onto
 * the inherited notification builder.
 */
package app.theme;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fenvaro.volumebooster3.activity.MainActivity;

import utils.ColorUtils;
import utils.DrawableUtils;
import utils.ThemeHelper;

import base.BaseNotification;
import base.PendingIntents;

import model.NotificationTheme;

import volume.VolumeState;

import volume.booster.R;

public class VolumeNotification extends BaseNotification {
    
    /**
     * Replaced on every buildNotification call, and applyTextColor writes into these, so they must
     * be assigned before it runs.
     */
    private RemoteViews collapsedView;
    private RemoteViews expandedView;

    public VolumeNotification(Service service) {
        super(service);
    }

    @Override
    protected CharSequence getContentTitle() {
        return "Volume Booster";
    }
    
    @Override
    protected void buildNotification(Context context, NotificationCompat.Builder builder) {
        // Both values are read once here, so every view in this build reflects the same snapshot.
        boolean isEnabled = VolumeState.isEnabled();
        int currentLevel = VolumeState.getLevel();
        
        // 初始化RemoteViews
        collapsedView = new RemoteViews(service.getPackageName(), R.layout.notification);
        expandedView = new RemoteViews(service.getPackageName(), R.layout.notification_big);
        
        // 设置按钮点击事件
        collapsedView.setOnClickPendingIntent(R.id.iv_close, PendingIntents.getActionIntent(context, "volume.booster.NOTIFY_CLOSE_ACTION"));
        expandedView.setOnClickPendingIntent(R.id.iv_close, PendingIntents.getActionIntent(context, "volume.booster.NOTIFY_CLOSE_ACTION"));
        expandedView.setOnClickPendingIntent(R.id.iv_reduce_volume, PendingIntents.getActionIntent(context, "volume.booster.NOTIFY_REDUCE_VOL_ACTION"));
        expandedView.setOnClickPendingIntent(R.id.iv_add_volume, PendingIntents.getActionIntent(context, "volume.booster.NOTIFY_ADD_VOL_ACTION"));
        expandedView.setOnClickPendingIntent(R.id.btnSwitch, PendingIntents.getActionIntent(context, "volume.booster.NOTIFY_SWITCH_ACTION"));
        // Each preset gets its own PendingIntent carrying "level". The collapsed view gets none of
        // these controls, only close.
        expandedView.setOnClickPendingIntent(R.id.btn30, createLevelIntent(30));
        expandedView.setOnClickPendingIntent(R.id.btn100, createLevelIntent(100));
        expandedView.setOnClickPendingIntent(R.id.btn150, createLevelIntent(150));
        expandedView.setOnClickPendingIntent(R.id.btn200, createLevelIntent(200));
        
        // 设置图标可见性
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            collapsedView.setViewVisibility(R.id.iv_icon, View.VISIBLE);
        } else {
            collapsedView.setViewVisibility(R.id.iv_icon, View.GONE);
        }
        
        // 设置主题颜色
        int themeColor = ThemeHelper.getThemeColor(service, R.layout.notification, R.id.tv_title);
        applyTextColor(themeColor);
        collapsedView.setImageViewBitmap(R.id.iv_close, DrawableUtils.createTintedBitmap(service, R.drawable.item_cancel, themeColor));
        expandedView.setImageViewBitmap(R.id.iv_close, DrawableUtils.createTintedBitmap(service, R.drawable.item_cancel, themeColor));
        
        // 音量减号按钮
        if (currentLevel > 0) {
            expandedView.setImageViewBitmap(R.id.iv_reduce_volume, DrawableUtils.createTintedBitmap(service, R.drawable.btn_notification03, themeColor));
        } else {
            expandedView.setImageViewBitmap(R.id.iv_reduce_volume, DrawableUtils.createTintedBitmap(service, R.drawable.btn_notification03, ColorUtils.adjustAlpha(themeColor, 0.3f)));
        }
        
        // 音量加号按钮
        if (currentLevel < 200) {
            expandedView.setImageViewBitmap(R.id.iv_add_volume, DrawableUtils.createTintedBitmap(service, R.drawable.btn_notification04, themeColor));
        } else {
            expandedView.setImageViewBitmap(R.id.iv_add_volume, DrawableUtils.createTintedBitmap(service, R.drawable.btn_notification04, ColorUtils.adjustAlpha(themeColor, 0.3f)));
        }
        
        // 设置音量图标
        NotificationTheme currentTheme = ThemeManager.getInstance().getCurrentTheme();
        // Only exactly 200 picks item_max. For example, 150 or 0 both use item_101_max.
        int volumeIcon = currentLevel == 200 ? R.drawable.item_max : R.drawable.item_101_max;
        collapsedView.setImageViewBitmap(R.id.iv_vol, DrawableUtils.createTintedBitmap(service, volumeIcon, themeColor));
        expandedView.setImageViewBitmap(R.id.iv_vol, DrawableUtils.createTintedBitmap(service, volumeIcon, themeColor));
        
        // 设置音量值文本
        collapsedView.setTextViewText(R.id.tv_value, currentLevel + "%");
        expandedView.setTextViewText(R.id.tv_value, currentLevel + "%");
        
        // 更新按钮状态
        expandedView.setImageViewResource(R.id.ivSwitch, getIconResource(currentTheme, isEnabled));
        expandedView.setImageViewResource(R.id.iv30, getIconResource(currentTheme, isEnabled && currentLevel == 30));
        expandedView.setImageViewResource(R.id.iv100, getIconResource(currentTheme, isEnabled && currentLevel == 100));
        expandedView.setImageViewResource(R.id.iv150, getIconResource(currentTheme, isEnabled && currentLevel == 150));
        expandedView.setImageViewResource(R.id.iv200, getIconResource(currentTheme, isEnabled && currentLevel == 200));
        
        // 更新状态图标和文字颜色
        expandedView.setImageViewBitmap(R.id.iconSwitch, DrawableUtils.createTintedBitmap(service, R.drawable.btn_widget_voiced_shut, getTextColor(currentTheme, isEnabled)));
        expandedView.setTextColor(R.id.tv30, getTextColor(currentTheme, isEnabled && currentLevel == 30));
        expandedView.setTextColor(R.id.tv100, getTextColor(currentTheme, isEnabled && currentLevel == 100));
        expandedView.setTextColor(R.id.tv150, getTextColor(currentTheme, isEnabled && currentLevel == 150));
        expandedView.setTextColor(R.id.tv200, getTextColor(currentTheme, isEnabled && currentLevel == 200));
        
        // 构建通知
        notificationBuilder.setSmallIcon(R.drawable.icon_white)
               .setContentIntent(PendingIntents.getActivityIntent(context, MainActivity.class))
               .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
               .setAutoCancel(false)
               .setWhen(System.currentTimeMillis())
               .setCustomContentView(collapsedView)
               .setCustomBigContentView(expandedView);
    }
    
    private int getIconResource(NotificationTheme theme, boolean isEnabled) {
        return isEnabled ? theme.volChooseSchedule : theme.volChooseDefault;
    }
    
    /**
     * Every preset uses the same action, so only the extra tells them apart.
     */
    private PendingIntent createLevelIntent(int level) {
        Intent intent = new Intent("volume.booster.NOTIFY_LEVEL_ACTION");
        intent.putExtra("level", level);
        // The level doubles as the request code. Intents that differ only in extras count as equal
        // for PendingIntent matching, so one shared code would make the four presets collide.
        return PendingIntents.getBroadcast(service, level, intent);
    }
    
    /**
     * Resolves theme color resources: colorLight for the active state, colorDefault otherwise.
     */
    private int getTextColor(NotificationTheme theme, boolean isOn) {
        return ContextCompat.getColor(service, isOn ? theme.colorLight : theme.colorDefault);
    }
    
    /**
     * Applies the same color to the title and value in both layouts.
     */
    private void applyTextColor(int color) {
        collapsedView.setTextColor(R.id.tv_title, color);
        collapsedView.setTextColor(R.id.tv_value, color);
        expandedView.setTextColor(R.id.tv_title, color);
        expandedView.setTextColor(R.id.tv_value, color);
    }
}
