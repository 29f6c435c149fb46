package app.ads

import android.app.Activity
import callbacks.AdShowListener
import rules.DisplayRule

/** An application's own ad display rule and promotion. */
interface IAdsHelperConfig {
    fun adsDisplayRule(): DisplayRule

    fun isPromotionEnabled(): Boolean

    fun showPromotion(activity: Activity, listener: AdShowListener): Boolean
}
