/*
 * Main screen that holds MainFragment inside a navigation drawer, with themed chrome, a banner ad,
 * a gift badge and a promotion entry in the drawer header. onInit sets up the handler, views,
 * drawer, exit receiver and booster service, then permissions and purchase observing. applyTheme
 * takes the current theme from ThemeManager, colors the drawer, toolbar and fragment, then asks
 * VbService to refresh. lastThemeId holds the applied index, so onNewIntent reapplies only after a
 * change. A main-looper PromotionHandler refreshes the promotion entry every 10 seconds while it
 * is shown.
 */
package com.fenvaro.volumebooster3.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ads.AdsHelper;
import app.theme.PurchaseHelper;
import app.theme.ThemeManager;
import app.theme.VibrationSettings;

import base.BaseActivity;

import com.fenvaro.volumeboost.view.AdLayout;
import com.fenvaro.volumebooster3.service.VbService;
import com.google.android.material.navigation.NavigationView;

import guide.PermissionGuide;

import helper.AdGate;
import helper.PermissionHelper;

import java.lang.ref.WeakReference;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView;

import promotion.PromotionChecker;

import settings.SettingsUtil;

import statusbar.StatusBarUtil;

import model.NotificationTheme;

import volume.booster.R;
import volume.ui.MainFragment;

public class MainActivity extends BaseActivity {
    //useful icons
    private ImageView menuButton;
    private ImageView themeButton;
    private TextView titleView;
    private CheckBox vibrationCheckBox;
    private GiftBadgeActionView giftBadgeView;
    //layout
    private ViewGroup mainLayout;
    private AdLayout adLayout;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    //main fragment
    private MainFragment mainFragment;
    //menu item
    private MenuItem vibrationItem, rateItem;
    private MenuItem privacyItem;
    private MenuItem checkUpdateItem;
    private MenuItem feedbackItem;
    //Promotion
    private ImageView promotionIcon;
    private ImageView adIcon;
    private RelativeLayout promotionLayout;
    private TextView promotionAppInfo;
    //permission
    private PermissionHelper permissionHelper;
    /**
     * Stays true until the first call of showPendingPrompt, so the permission request is made at
     * most once per activity instance.
     */
    private boolean promptPending = true;
    //handler
    private PromotionHandler uiHandler;
    //index of the theme last applied
    private int lastThemeId;
    /**
     * On the exit action it starts a new MainActivity with main_exit set to true and finishes this
     * instance; other actions are ignored.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("volume.booster.MAIN_EXIT_ACTION".equals(action)) {
                Intent relaunchIntent = new Intent(MainActivity.this, MainActivity.class);
                relaunchIntent.putExtra("main_exit", true);
                startActivity(relaunchIntent);
                finish();
            }
        }
    };

    private void initNavigationHeader() {
        // A null tint list keeps the menu icons in their own colors instead of one tint.
        navigationView.setItemIconTintList(null);
        // The header at index 0 must be a LinearLayout, or this cast throws.
        LinearLayout headerView = (LinearLayout) navigationView.getHeaderView(0);
        promotionLayout = headerView.findViewById(R.id.promotion_play_icon_layout);
        promotionIcon = headerView.findViewById(R.id.promotion_play_icon_layout_icon);
        adIcon = headerView.findViewById(R.id.iv_ad_icon);
        promotionAppInfo = headerView.findViewById(R.id.promotion_play_icon_layout_app_info);
        // Selecting the text view lets it scroll if the layout gives it marquee ellipsizing.
        promotionAppInfo.setSelected(true);
        // The entry is hidden for purchasers or when no promotion is available. Otherwise any
        // pending refresh is removed before a new one is sent, so only one 10-second loop runs.
        if (PurchaseHelper.isPurchased(this) || !PromotionChecker.isAvailable(this)) {
            promotionLayout.setVisibility(View.GONE);
        } else {
            promotionLayout.setVisibility(View.VISIBLE);
            if (uiHandler != null) {
                uiHandler.removeMessages(PromotionHandler.UPDATE_UI_MSG);
                uiHandler.sendEmptyMessage(PromotionHandler.UPDATE_UI_MSG);
            }
        }
        vibrationItem = navigationView.getMenu().findItem(R.id.nav_vibration);
        rateItem = navigationView.getMenu().findItem(R.id.nav_rate);
        privacyItem = navigationView.getMenu().findItem(R.id.nav_privacy);

        checkUpdateItem = navigationView.getMenu().findItem(R.id.nav_check_update);
        feedbackItem = navigationView.getMenu().findItem(R.id.nav_feedback);
        // The checkbox sits in the vibration item's action view; it starts from the stored setting
        // and is toggled in the item listener.
        vibrationCheckBox = vibrationItem.getActionView().findViewById(R.id.cb_swtich);

        vibrationCheckBox.setChecked(VibrationSettings.getInstance().vibration);

    }

    private void setupDrawer() {
        setClickViews(menuButton, themeButton);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                final int id = item.getItemId();
                if (id == R.id.nav_vibration) {
                    // The new state is the inverse of the checkbox, not of the item, and it is
                    // saved right away.
                    boolean vibration = !vibrationCheckBox.isChecked();
                    vibrationCheckBox.setChecked(vibration);
                    VibrationSettings.getInstance().setVibration(MainActivity.this, vibration);
                } else if (id == R.id.nav_rate) {
                    AdGate.show(MainActivity.this);
                } else if (id == R.id.nav_privacy) {
                    PrivacyActivity.start(MainActivity.this, getString(R.string.privacyUrl));
                } else if (id == R.id.nav_feedback) {
                    FeedbackActivity.start(MainActivity.this, AppCompatDelegate.getDefaultNightMode());
                } else if (id == R.id.nav_check_update) {
                    SettingsUtil.checkUpdate(MainActivity.this);
                } else if (id == R.id.nav_vip) {
                    PurchaseHelper.openVipPage(MainActivity.this);
                } else if (id == R.id.nav_theme) {
                    startActivity(new Intent(MainActivity.this, ThemeActivity.class));
                    // An interstitial is loaded only when none is cached yet, so repeated theme
                    // visits do not start duplicate loads.
                    if (!AdsHelper.getInstance(getApplication()).hasCachedInterstitial()) {
                        AdsHelper.getInstance(getApplication()).loadInterstitial(MainActivity.this, null);
                    }
                    if (uiHandler != null) {
                        // The drawer is closed 300 ms after ThemeActivity is started, not at once.
                        uiHandler.postDelayed(() -> closeDrawer(), 300);
                    }
                }
                // Returning false leaves the tapped item unmarked as selected in the drawer.
                return false;
            }

            private void closeDrawer() {
                getDrawerLayout(MainActivity.this).closeDrawer(GravityCompat.START);
            }
        });
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                //hide the ad while the drawer is visible
                if (getDrawerLayout(MainActivity.this).isDrawerVisible(GravityCompat.START)) {
                    // This runs on every slide step: the banner is hidden while any part of the
                    // drawer shows and returns only once the drawer is fully closed.
                    getAdLayout(MainActivity.this).setVisibility(View.INVISIBLE);
                } else {
                    getAdLayout(MainActivity.this).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void registerExitReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("volume.booster.MAIN_EXIT_ACTION");
        // From TIRAMISU on, registration takes an export flag; RECEIVER_EXPORTED also lets
        // broadcasts from outside the app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(exitReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(exitReceiver, filter);
        }
    }

    private void initViews() {
        mainLayout = findViewById(R.id.main_layout);
        //menu button
        menuButton = findViewById(R.id.iv_menu);
        //theme button
        themeButton = findViewById(R.id.iv_theme);
        //title
        titleView = findViewById(R.id.tv_title);
        //giftBadgeView
        giftBadgeView = findViewById(R.id.gift_badge_view);
        // Fields looked up here are used by initNavigationHeader and applyTheme below, so these
        // lookups must come first.
        adLayout = findViewById(R.id.ad_layout);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation);
        //add MainFragment
        mainFragment = new MainFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, mainFragment, "mainFragment")
                .commit();
        // Must run before applyTheme, which uses the menu items, checkbox and ad icon looked up
        // here; without them it would throw into its catch and skip the styling.
        initNavigationHeader();
        applyTheme();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onViewClick(View v, int id) {
        super.onViewClick(v, id);
        // The menu button opens the drawer. The theme button opens the VIP page, not
        // ThemeActivity.
        if (id == R.id.iv_menu) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else if (id == R.id.iv_theme) {
            PurchaseHelper.openVipPage(MainActivity.this);
        }
    }

    @Override
    protected Class<? extends Service> getServiceClass() {
        return VbService.class;
    }

    @Override
    protected void loadBannerAd() {
        if (adLayout != null) {
            adLayout.loadAd();
        }
    }

    @Override
    protected void setGiftBadgeVisibility(int visibility) {
        // For purchasers the badge is left alone; the purchase observer in onInit hides it.
        if (PurchaseHelper.isPurchased(this)) {
            return;
        }
        if (giftBadgeView != null) {
            giftBadgeView.setVisibility(visibility);
        }
    }

    @Override
    protected void refreshGiftBadge() {
        if (PurchaseHelper.isPurchased(this)) {
            return;
        }
        if (giftBadgeView != null) {
            giftBadgeView.refreshBadge();
        }
    }

    @Override
    protected void onInit() {
        // Created before initViews because initNavigationHeader sends the first promotion message
        // through it; a null handler would skip that first refresh.
        uiHandler = new PromotionHandler(this);
        initViews();
        setupDrawer();
        registerExitReceiver();
        startBoosterService();
        permissionHelper = PermissionHelper.create(this);
        PermissionGuide.check(this);
        // The theme button shows only for users who have not purchased.
        if (PurchaseHelper.isPurchased(this)) {
            themeButton.setVisibility(View.GONE);
        } else {
            themeButton.setVisibility(View.VISIBLE);
        }
        // When a purchase is seen, it is saved, and the ad, gift badge, promotion loop and theme
        // button are removed or hidden. A false value changes nothing, and null is returned
        // because the callback must return a value.
        PurchaseHelper.observePurchase(this, aBoolean -> {
            if (aBoolean) {
                SettingsUtil.setPurchased(MainActivity.this,true);
                adLayout.removeAd();
                giftBadgeView.setVisibility(View.GONE);
                uiHandler.removeMessages(PromotionHandler.UPDATE_UI_MSG);
                promotionLayout.setVisibility(View.GONE);
                themeButton.setVisibility(View.GONE);
            }
            return null;
        });
    }

    //requests the pending permissions only once
    public void showPendingPrompt() {
        if (promptPending) {
            // The flag is cleared before the null check, so a call made while permissionHelper is
            // null still uses up the single prompt.
            promptPending = false;
            if (permissionHelper != null) {
                permissionHelper.request(null);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // The result goes to both the helper and the guide, each of which checks the request code
        // itself.
        PermissionGuide.handlePermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the guide handled this result, the running service is asked to refresh; if no
        // service instance exists, nothing more happens.
        if (PermissionGuide.handleActivityResult(this, requestCode)) {
            if (VbService.getInstance() != null) {
                VbService.getInstance().scheduleRefresh();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The theme is reapplied only when the index has changed, e.g. lastThemeId 2 with a
        // current index of 3.
        if (lastThemeId != ThemeManager.getInstance().getCurrentIndex()) {
            applyTheme();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only a second press reaches the default handling.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void applyTheme() {
        // Recorded before styling, so onNewIntent compares against this index even if styling
        // below fails.
        lastThemeId = ThemeManager.getInstance().getCurrentIndex();
        NotificationTheme theme = ThemeManager.getInstance().getCurrentTheme();
        // Any exception is printed and the rest of the styling is skipped, but the service refresh
        // below still runs.
        try {
            navigationView.setBackgroundColor(ContextCompat.getColor(this, theme.colorNavigation));
            adIcon.setImageResource(theme.slidebarIcon7);

            vibrationItem.setIcon(theme.slidebarIcon1);
            rateItem.setIcon(theme.slidebarIcon3);
            privacyItem.setIcon(theme.slidebarIcon4);
            checkUpdateItem.setIcon(theme.slidebarIcon5);
            feedbackItem.setIcon(theme.slidebarIcon6);
            vibrationCheckBox.setButtonDrawable(theme.checkButton);

            StatusBarUtil.setColor(this, theme.colorNavigation);

            mainLayout.setBackgroundResource(theme.background);
            final int textColor = ContextCompat.getColor(this, theme.colorTitle);
            menuButton.setColorFilter(textColor);
            titleView.setTextColor(textColor);
            giftBadgeView.setGiftColor(textColor);
            //set main theme
            mainFragment.applyTheme(theme);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The notification and widget are refreshed so they pick up the new theme; if no service
        // instance exists, they are not.
        if (VbService.getInstance() != null) {
            VbService.getInstance().scheduleRefresh();
            VbService.getInstance().scheduleWidgetUpdate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering is wrapped because it throws IllegalArgumentException when the
            // receiver is not registered.
            unregisterReceiver(exitReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uiHandler != null) {
            // Dropping every message stops the 10-second promotion loop.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Holds the activity weakly, so delayed messages do not keep a destroyed activity alive.
     */
    private static class PromotionHandler extends Handler {
        private static final int UPDATE_UI_MSG = 100;
        private WeakReference<MainActivity> activityRef;

        public PromotionHandler(MainActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity activity = activityRef.get();
            if (activity == null) return;
            //refresh the promotion entry every 10 seconds
            switch (msg.what) {
                case UPDATE_UI_MSG:
                    SettingsUtil.showPromotion(activity, getPromotionLayout(activity),
                            getPromotionIcon(activity),getPromotionAppInfo(activity));
                    // The handler posts itself again, so the loop runs until its messages are
                    // removed by a purchase, onDestroy or a restart from initNavigationHeader.
                    sendEmptyMessageDelayed(UPDATE_UI_MSG,10 * 1000);
                    break;
            }
        }
    }

    /**
     * Static accessors through which the static handler and the drawer listeners reach this
     * activity's private views.
     */
    static AdLayout getAdLayout(MainActivity activity) {
        return activity.adLayout;
    }

    static CheckBox getVibrationCheckBox(MainActivity activity) {
        return activity.vibrationCheckBox;
    }

    static DrawerLayout getDrawerLayout(MainActivity activity) {
        return activity.drawerLayout;
    }

    static PromotionHandler getUiHandler(MainActivity activity) {
        return activity.uiHandler;
    }

    static RelativeLayout getPromotionLayout(MainActivity activity) {
        return activity.promotionLayout;
    }

    static TextView getPromotionAppInfo(MainActivity activity) {
        return activity.promotionAppInfo;
    }

    static ImageView getPromotionIcon(MainActivity activity) {
        return activity.promotionIcon;
    }
}
