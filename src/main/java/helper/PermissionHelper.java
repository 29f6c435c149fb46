package helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for the record-audio permission that the spectrum needs, and runs the given action once it
 * is granted. A request cancelled because another one was open is made again once that one is
 * answered.
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 1001;
    private final Activity activity;
    private Runnable onGranted;
    private boolean cancelled;

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper create(Activity activity) {
        return new PermissionHelper(activity);
    }

    public void request(Runnable onGranted) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            if (onGranted != null) {
                onGranted.run();
            }
            return;
        }
        this.onGranted = onGranted;
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            // The request that was open when this one was made is answered now: ask again.
            if (cancelled) {
                cancelled = false;
                request(onGranted);
            }
            return;
        }
        // Android answers a request made while another one is open at once with empty arrays.
        cancelled = grantResults.length == 0;
        if (!cancelled && grantResults[0] == PackageManager.PERMISSION_GRANTED && onGranted != null) {
            onGranted.run();
        }
    }
}
