/*
 * Two paths race to launchMain: the timeout posted on the main handler, and the chain of consent
 * then app-open ad load from AdsHelper. launchMain acts once, because the launched flag turns
 * later calls into no-ops and the pending timeout is cleared. When the ad loads, showAppOpenAd is
 * called and the main activity starts right after it.
 */
package launch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdsHelper;
import app.ads.ConsentCallback;
import callbacks.AppOpenLoadListener;
import kotlin.Unit;
import volume.booster.R;

/**
 * Splash screen: runs the consent and app-open ad step, bounded by launchTimeout, offers the privacy
 * policy, then opens getMainActivityClass() and finishes.
 */
public abstract class BaseLaunchActivity extends AppCompatActivity {

    protected long launchTimeout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean launched;

    protected void initLaunchConfig() {
        // An override that sets launchTimeout takes effect, because onCreate calls this before
        // posting the timeout.
        launchTimeout = 5000L;
    }

    protected abstract void showPrivacyPolicy();

    protected abstract Class getMainActivityClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        findViewById(R.id.tv_privacy).setOnClickListener(v -> showPrivacyPolicy());
        initLaunchConfig();
        // The timeout is posted before the consent request, so a callback that never comes still
        // ends the splash, after 5000 ms by default.
        handler.postDelayed(this::launchMain, launchTimeout);
        AdsHelper ads = AdsHelper.getInstance(getApplication());
        ads.requestConsentAndShowAppOpen(this, new ConsentCallback() {
            @Override
            public void onSuccess() {
                ads.requestAppOpenAd(new AppOpenLoadListener() {
                    @Override
                    public void onFailed(String errorMsg) {
                        launchMain();
                    }

                    @Override
                    public void onLoaded(Unit result) {
                        ads.showAppOpenAd(BaseLaunchActivity.this);
                        launchMain();
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                launchMain();
            }
        });
    }

    private void launchMain() {
        // isFinishing also stops a launch once the splash is already closing.
        if (launched || isFinishing()) {
            return;
        }
        launched = true;
        handler.removeCallbacksAndMessages(null);
        startActivity(new Intent(this, getMainActivityClass()));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so it cannot start the main activity after this one is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
