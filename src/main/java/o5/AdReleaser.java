package o5;

import android.app.Application;
import android.content.Context;

import app.ads.AdsHelper;

/**
 * Lets the ads go when the booster service ends.
 */
public class AdReleaser {

    public static void release(Context context) {
        AdsHelper.getInstance((Application) context.getApplicationContext()).resetAds();
    }
}
