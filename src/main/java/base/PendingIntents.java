package base;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The PendingIntents of the notification and the widgets: the app's own broadcasts, an activity
 * and the service.
 */
public class PendingIntents {
    private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    public static PendingIntent getBroadcast(Context context, int requestCode, Intent intent) {
        return PendingIntent.getBroadcast(context, requestCode, intent.setPackage(context.getPackageName()), FLAGS);
    }

    public static PendingIntent getActionIntent(Context context, String action) {
        return getBroadcast(context, 0, new Intent(action));
    }

    public static PendingIntent getActivityIntent(Context context, Class<?> activity) {
        return PendingIntent.getActivity(context, 0, new Intent(context, activity), FLAGS);
    }

    public static PendingIntent getServiceIntent(Context context, String action, Class<?> service) {
        Intent intent = new Intent(context, service).setAction(action);
        // From Android 8 a widget in the background may only start a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, 0, intent, FLAGS);
        }
        return PendingIntent.getService(context, 0, intent, FLAGS);
    }
}
