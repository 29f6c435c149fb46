package offers

import android.content.Context
import offer.SubscriptionOffer
import vipbilling.R

/**
 * A subscription offer on the VIP page, paired with its base plan's "base" offer (or itself). The
 * base offer is the default; another offer shows the base's first price struck through.
 */
class SubscriptionOfferItem(val offer: SubscriptionOffer, private val base: SubscriptionOffer) : Offer() {
    val isPurchased get() = offer.isPurchased
    val type get() = offer.basePlanId

    /** A subscription offer carries no purchase time. */
    val purchaseTime get() = 0L

    fun matchesTag(tag: String) = offer.hasOfferTag(tag)

    override fun title(context: Context): String {
        val period = when (offer.billingPeriod) {
            "P1W" -> context.getString(R.string.vip_period_week)
            "P1M" -> context.getString(R.string.vip_period_month)
            "P1Y" -> context.getString(R.string.vip_period_year)
            else -> offer.billingPeriod
        }
        return context.getString(R.string.vip_subscription_title, offer.formattedPrice, period)
    }

    override fun priceInfo(context: Context) =
        if (offer.firstPrice != offer.formattedPrice) context.getString(R.string.vip_intro_price, offer.firstPrice) else null

    override fun originalPrice() = base.firstPrice.takeIf { it != offer.firstPrice }
    override fun note() = offer.description.ifEmpty { null }
    override fun isPromoted() = offer.isPromo
    override fun isDefault() = offer === base
}
