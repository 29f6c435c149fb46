package market;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens Google Play pages: in the store app, or on the web when no store app is there.
 */
public class MarketUtils {

    public static void rateApp(Context context) {
        openStore(context, context.getPackageName());
    }

    /**
     * The id is a package name, which may carry more parameters such as a referrer.
     */
    public static void openStore(Context context, String id) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
