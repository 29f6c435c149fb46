package settings;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import application.BaseApplication;

import giftapps.GiftApp;
import giftapps.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import market.MarketUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.PrefsHelper;

/**
 * The app's promotion settings: the saved purchase flag, the recommended (gift) apps listed in
 * assets/gift_apps.json, the rotating promotion entry and the store links.
 */
public class SettingsUtil {
    /**
     * Where the gift apps' icons are fetched from: this, the package name and ".png".
     */
    public static final String iconPath = "https://gift.example/icons/";
    private static final String KEY_PURCHASED = "purchased";

    private static List<GiftApp> giftApps;
    private static int promotionIndex;

    public static void setPurchased(Context context, boolean purchased) {
        PrefsHelper.put(context, KEY_PURCHASED, purchased);
    }

    /**
     * VIP users see no gift or promotion.
     */
    public static boolean isGiftHidden(Context context) {
        return (Boolean) PrefsHelper.get(context, KEY_PURCHASED, false);
    }

    public static void checkUpdate(Context context) {
        MarketUtils.openStore(context, context.getPackageName());
    }

    /**
     * The source named in store referrers: this app's package.
     */
    public static String getUtmSource() {
        return BaseApplication.getInstance().getPackageName();
    }

    /**
     * Read once from the assets, through the application; empty when the file can't be read.
     */
    public static List<GiftApp> getGiftApps() {
        if (giftApps == null) {
            giftApps = new ArrayList<>();
            try (InputStream in = BaseApplication.getInstance().getAssets().open("gift_apps.json")) {
                JSONObject data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                String defaultDescription = data.getString("default_description");
                JSONArray apps = data.getJSONArray("apps");
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.getJSONObject(i);
                    giftApps.add(new GiftApp(app.getString("package"), app.getString("title"),
                            app.optString("description"), defaultDescription));
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return giftApps;
    }

    /**
     * Shows the next gift app's icon and title; a tap on the layout opens its store page.
     */
    public static void showPromotion(Activity activity, View layout, ImageView icon, TextView info) {
        List<GiftApp> apps = getGiftApps();
        if (apps.isEmpty()) {
            return;
        }
        GiftApp app = apps.get(promotionIndex % apps.size());
        promotionIndex = (promotionIndex + 1) % apps.size();
        info.setText(app.getTitle());
        layout.setOnClickListener(v -> MarketUtils.openStore(activity, app.getPackageName()));
        // A late icon is dropped once the entry has moved on to another app.
        icon.setTag(app);
        icon.setImageBitmap(new ImageLoader().loadIcon(iconPath, app, (url, bitmap) -> {
            if (bitmap != null && icon.getTag() == app) {
                icon.setImageBitmap(bitmap);
            }
        }));
    }
}
