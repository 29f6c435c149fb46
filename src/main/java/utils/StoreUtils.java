package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.ump.ConsentRequestParameters;

/**
 * What the installed store and device allow for ads and consent.
 */
public class StoreUtils {

    /** Without the Play Store, Google's consent service can't be reached and is skipped. */
    public static boolean isRestrictedStore(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public static ConsentRequestParameters debugSettings(Context context) {
        return new ConsentRequestParameters.Builder().build();
    }

    /** The launcher shows its own app-open ad, so the foreground one skips it. */
    public static boolean shouldShowOnActivity(Activity activity, Class<?> activityClass) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        return launch == null || launch.getComponent() == null
                || !activityClass.getName().equals(launch.getComponent().getClassName());
    }
}
