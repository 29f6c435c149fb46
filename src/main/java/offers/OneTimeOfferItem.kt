package offers

import android.content.Context
import offer.ProductOffer

/** A one-time product on the VIP page; it is the default offer when it is its own reference. */
class OneTimeOfferItem(val product: ProductOffer, private val reference: ProductOffer) : Offer() {
    val productId get() = product.productId
    val isPurchased get() = product.isPurchased
    val purchaseTime get() = product.purchaseTime

    override fun title(context: Context) = product.name
    override fun priceInfo(context: Context): String? = product.formattedPrice
    override fun originalPrice(): String? = null
    override fun note() = product.description.ifEmpty { null }
    override fun isPromoted() = product.isPromo
    override fun isDefault() = product === reference
}
