package guide;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Guides the user to allow notifications (API 33 and later): asks for the permission and, when it
 * is refused, opens the app's notification settings.
 */
public class PermissionGuide {
    private static final int REQUEST_PERMISSION = 1002;
    private static final int REQUEST_SETTINGS = 1003;

    public static void check(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_PERMISSION);
        }
    }

    public static void handlePermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        // An empty result is a cancelled request, not a refusal.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivityForResult(intent, REQUEST_SETTINGS);
        }
    }

    /**
     * True when the result is the return from the notification settings this guide opened.
     */
    public static boolean handleActivityResult(Activity activity, int requestCode) {
        return requestCode == REQUEST_SETTINGS;
    }
}
