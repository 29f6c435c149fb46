package offer

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails

/**
 * One offer of a subscription's base plan from the store. Its price is the recurring (last) pricing
 * phase; an offer with an offer id is a special offer the user is eligible for, not the plain plan.
 */
class SubscriptionOffer(
    private val details: ProductDetails,
    private val offer: ProductDetails.SubscriptionOfferDetails,
    val isPurchased: Boolean,
) {
    private val phases = offer.pricingPhases.pricingPhaseList
    val productId: String get() = details.productId
    val sku: String get() = productId
    val basePlanId: String get() = offer.basePlanId
    val description: String get() = details.description
    val billingPeriod: String get() = phases.last().billingPeriod
    val formattedPrice: String get() = phases.last().formattedPrice
    val priceMicros: Long get() = phases.last().priceAmountMicros
    val currencyCode: String get() = phases.last().priceCurrencyCode

    /** The first phase's price: an introductory price when the offer has one. */
    val firstPrice: String get() = phases.first().formattedPrice
    val isPromo: Boolean get() = offer.offerId != null

    fun productId() = productId

    fun hasOfferTag(tag: String) = tag in offer.offerTags

    /** Kept with the purchase, so the purchase can be matched to this base plan later. */
    fun obfuscatedProfileId() = "$productId-$basePlanId"

    fun productDetails(): BillingFlowParams.ProductDetailsParams =
        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).setOfferToken(offer.offerToken).build()
}
