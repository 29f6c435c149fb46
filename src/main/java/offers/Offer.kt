package offers

import android.content.Context

/** An offer as the VIP page shows it: a title, price texts, a note and how it is marked. */
abstract class Offer {
    abstract fun title(context: Context): String
    abstract fun priceInfo(context: Context): String?
    abstract fun originalPrice(): String?
    abstract fun note(): String?
    abstract fun isPromoted(): Boolean
    abstract fun isDefault(): Boolean

    /** Picks the selected offer when none is default: a promoted one first. */
    fun getPriority() = if (isPromoted()) 1 else 0
}
