package offer

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import purchase.PurchaseItem

/** A one-time product from the store, with the purchase of it if the user has one. */
class ProductOffer(private val details: ProductDetails, private val purchase: PurchaseItem?) {
    private val price = details.oneTimePurchaseOfferDetails!!
    val productId: String get() = details.productId
    val name: String get() = details.name
    val description: String get() = details.description
    val formattedPrice: String get() = price.formattedPrice
    val priceMicros: Long get() = price.priceAmountMicros
    val currencyCode: String get() = price.priceCurrencyCode
    val isPurchased: Boolean get() = purchase != null
    val purchaseTime: Long get() = purchase?.purchase?.purchaseTime ?: 0L

    /** A promotional product is offered only while the user does not own it. */
    val isPromo: Boolean get() = !isPurchased

    fun productDetails(): BillingFlowParams.ProductDetailsParams =
        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()
}
