/*
 * Subclasses supply a layout and an init step, and override the no-op hooks for clicks, the
 * banner, the gift badge and the service. onCreate sets the content view before onInit, so onInit
 * can find its views. Every resume reloads the banner and recomputes the gift badge.
 */
package base;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import promotion.PromotionChecker;

/**
 * The app's screens: sets getLayoutId()'s layout and calls onInit, routes the clicks of
 * setClickViews to onViewClick, starts the booster service and loads the banner on resume.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected abstract int getLayoutId();

    protected abstract void onInit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        onInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBannerAd();
        // The visibility comes from PromotionChecker on each resume, and refreshGiftBadge runs
        // after it, so it sees the new visibility.
        setGiftBadgeVisibility(PromotionChecker.isAvailable(this) ? View.VISIBLE : View.GONE);
        refreshGiftBadge();
    }

    protected void setClickViews(View... views) {
        // Each view gets this activity as its listener, so all their clicks meet in onClick and
        // reach onViewClick with the view's id.
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        onViewClick(view, view.getId());
    }

    public void onViewClick(View view, int id) {
    }

    protected Class<? extends Service> getServiceClass() {
        return null;
    }

    protected void startBoosterService() {
        // With the default null class nothing starts, and a subclass turns the service on by
        // returning its class. A service started this way must call startForeground soon on
        // Android 8 and later.
        if (getServiceClass() != null) {
            ContextCompat.startForegroundService(this, new Intent(this, getServiceClass()));
        }
    }

    protected void loadBannerAd() {
    }

    protected void setGiftBadgeVisibility(int visibility) {
    }

    protected void refreshGiftBadge() {
    }
}
