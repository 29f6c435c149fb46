/*
 * The two factories resolve a colour resource once into a config. bind applies that colour to a
 * TextView and shows the fallback text when the given text is null or empty.
 */
package net.fenvaro.android.xmlparser.gift;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import volume.booster.R;

/**
 * How a gift's title or description is shown: the config's text colour, and the fallback text
 * when the gift's own text is empty.
 */
public class GiftConfig {
    /**
     * Holds an already resolved colour value, not a resource id, so bind passes it straight to
     * setTextColor.
     */
    private final int textColor;

    private GiftConfig(int textColor) {
        this.textColor = textColor;
    }

    public static GiftConfig getTitleConfig(Context context) {
        return new GiftConfig(ContextCompat.getColor(context, R.color.gift_title));
    }

    public static GiftConfig getDescriptionConfig(Context context) {
        return new GiftConfig(ContextCompat.getColor(context, R.color.gift_description));
    }

    public static void bindTitle(TextView view, GiftConfig config, String title, String fallback) {
        bind(view, config, title, fallback);
    }

    public static void bindDescription(TextView view, GiftConfig config, String description, String fallback) {
        bind(view, config, description, fallback);
    }

    private static void bind(TextView view, GiftConfig config, String text, String fallback) {
        view.setTextColor(config.textColor);
        // TextUtils.isEmpty is true for both null and "", so either one shows the fallback. A text
        // of " " is not empty and is shown as it is.
        view.setText(TextUtils.isEmpty(text) ? fallback : text);
    }
}
