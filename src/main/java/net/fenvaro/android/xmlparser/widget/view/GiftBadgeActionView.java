/*
 * Builds the gift icon and an 8dp dot in code. unseenApp scans the gift apps in list order for the
 * first one whose "gift_seen_<package>" flag is false. refreshBadge shows the dot from that
 * result, and onClick marks the chosen app seen, opens its store page and refreshes. The dot
 * starts hidden, so it appears only after refreshBadge is called.
 */
package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import giftapps.GiftApp;

import java.util.List;

import market.MarketUtils;

import prefs.PrefsHelper;

import settings.SettingsUtil;

import utils.DimensionUtils;

import volume.booster.R;

/**
 * The toolbar's gift icon. Its badge dot shows while a recommended app has not been opened from
 * here yet; a tap opens that app's store page (the first app's once all have been seen).
 */
public class GiftBadgeActionView extends FrameLayout implements View.OnClickListener {
    private final ImageView giftIcon;
    private final View badge;

    public GiftBadgeActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        giftIcon = new ImageView(context);
        giftIcon.setImageResource(R.drawable.ic_gift);
        addView(giftIcon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        badge = new View(context);
        badge.setBackgroundResource(R.drawable.gift_badge_dot);
        // Hidden until refreshBadge finds an unseen app.
        badge.setVisibility(GONE);
        // The 8dp size is converted to pixels and the dot is pinned to the top-end corner over the
        // icon.
        int size = DimensionUtils.dpToPx(context, 8);
        addView(badge, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        setOnClickListener(this);
    }

    public void setGiftColor(int color) {
        // Only the icon is tinted; the dot keeps its own drawable.
        giftIcon.setColorFilter(color);
    }

    public void refreshBadge() {
        badge.setVisibility(unseenApp() != null ? VISIBLE : GONE);
    }

    private GiftApp unseenApp() {
        for (GiftApp app : SettingsUtil.getGiftApps()) {
            // PrefsHelper returns a Boolean here because the default passed in is a Boolean.
            if (!(Boolean) PrefsHelper.get(getContext(), "gift_seen_" + app.getPackageName(), false)) {
                return app;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        List<GiftApp> apps = SettingsUtil.getGiftApps();
        GiftApp app = unseenApp();
        // When every app has been seen, the first app is opened. When the list is empty, app stays
        // null and a tap does nothing.
        if (app == null && !apps.isEmpty()) {
            app = apps.get(0);
        }
        if (app != null) {
            // Example: with apps A and B and only A seen, a tap marks B seen, opens B and hides
            // the dot. The next tap opens A. apply updates the values in memory at once, so
            // refreshBadge already sees the flag.
            PrefsHelper.put(getContext(), "gift_seen_" + app.getPackageName(), true);
            MarketUtils.openStore(getContext(), app.getPackageName());
            refreshBadge();
        }
    }
}
