package helper;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.ads.AdsHelper;
import appconfig.AppConfig;
import callbacks.AdShowListener;
import pair.ValuePair;
import promo.exitgift.ExitGiftDialogFragment;

/**
 * Gates a screen change behind the interstitial ad, and shows the rating dialog.
 */
public class AdGate {

    /** Shows the rating dialog with the app's feedback address and gift. */
    public static void show(FragmentActivity activity) {
        ValuePair<String, String> info = ((AppConfig) activity.getApplication()).getFeedbackInfo();
        ExitGiftDialogFragment.showForGift(activity.getSupportFragmentManager(), info.second, info.first);
    }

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
