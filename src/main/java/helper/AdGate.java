package helper;

import android.app.Activity;

import app.ads.AdsHelper;
import callbacks.AdShowListener;

/**
 * Gates a screen change behind the interstitial ad.
 */
public class AdGate {

    /** Shows a cached interstitial and runs action when it closes; with none, runs action at once. */
    public static void runAfterAd(Activity activity, Runnable action) {
        boolean shown = AdsHelper.getInstance(activity.getApplication()).tryShowInterstitialAd(activity, "", true,
                new AdShowListener() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        action.run();
                    }
                });
        if (!shown) {
            action.run();
        }
    }
}
