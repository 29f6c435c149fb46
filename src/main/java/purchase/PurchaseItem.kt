package purchase

import com.android.billingclient.api.Purchase

/** A purchase from the store, with the product ids and account tags the VIP store matches on. */
class PurchaseItem(val purchase: Purchase) {
    /** The first product of the purchase. */
    val sku: String? get() = purchase.products.firstOrNull()

    fun purchase() = purchase

    fun isPurchased() = purchase.purchaseState == Purchase.PurchaseState.PURCHASED

    fun isAcknowledged() = purchase.isAcknowledged

    fun matches(vararg productIds: String) = purchase.products.any { it in productIds }

    fun containsAny(productIds: Array<String>) = matches(*productIds)

    /** The "productId-basePlanId" tag a subscription was bought with, kept as its profile id. */
    fun offerTag() = purchase.accountIdentifiers?.obfuscatedProfileId

    /** The account id the purchase was made with, reused when the subscription changes. */
    fun obfuscatedAccountId() = purchase.accountIdentifiers?.obfuscatedAccountId
}
