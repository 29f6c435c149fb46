package promotion;

import android.content.Context;

import settings.SettingsUtil;

/**
 * Tells whether the promotion can be shown: there are gift apps and the gift is not hidden.
 */
public class PromotionChecker {

    public static boolean isAvailable(Context context) {
        return !SettingsUtil.isGiftHidden(context) && !SettingsUtil.getGiftApps().isEmpty();
    }
}
