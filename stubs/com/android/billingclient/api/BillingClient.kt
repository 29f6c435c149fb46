// Stands in for Google Play Billing's BillingClient and its Kotlin extensions (billing-ktx): a
// client that connects at once and answers from a catalogue and a purchase list that start empty.
// Only a test adds to them; a purchase flow buys only a product from the catalogue.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Each call here runs its listeners synchronously, before it returns, while the real client
 * answers through its callbacks asynchronously.
 */
class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val OK = 0
        const val ITEM_UNAVAILABLE = 4
    }

    var isReady = false
        private set

    fun startConnection(stateListener: BillingClientStateListener) {
        isReady = true
        stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun endConnection() {
        isReady = false
    }

    /**
     * The activity and the offer token are ignored and no purchase screen is shown, whereas the
     * real flow reports its outcome to the listener only later.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val details = params.productDetailsParamsList.single().productDetails
        if (details !in products) {
            val result = BillingResult(BillingResponseCode.ITEM_UNAVAILABLE)
            listener.onPurchasesUpdated(result, null)
            return result
        }
        purchases.removeAll { it.purchaseToken == params.subscriptionUpdateParams?.oldPurchaseToken }
        val purchase = Purchase(listOf(details.productId), UUID.randomUUID().toString(), System.currentTimeMillis(),
            AccountIdentifiers(params.obfuscatedAccountId, params.obfuscatedProfileId))
        purchases.add(purchase)
        val result = BillingResult(BillingResponseCode.OK)
        listener.onPurchasesUpdated(result, listOf(purchase))
        return result
    }

    class Builder(context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * Both settings are ignored here, while the real builder refuses to build unless pending
         * purchases are enabled.
         */
        fun enablePendingPurchases(params: PendingPurchasesParams) = this
        fun enableUserChoiceBilling(listener: UserChoiceBillingListener) = this
        fun build() = BillingClient(listener!!)
    }

    companion object {
        /** The store's catalogue and the user's purchases; only tests add to them. */
        val products = CopyOnWriteArrayList<ProductDetails>()
        val purchases = CopyOnWriteArrayList<Purchase>()

        fun newBuilder(context: Context) = Builder(context)
    }
}

class BillingResult(val responseCode: Int)

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface UserChoiceBillingListener {
    fun userSelectedAlternativeBilling(userChoiceDetails: UserChoiceDetails)
}

class UserChoiceDetails(val products: List<Product>) {
    class Product(val id: String)
}

class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult =
    ProductDetailsResult(BillingResult(BillingClient.BillingResponseCode.OK), BillingClient.products.filter { pd ->
        params.productList.any { it.productId == pd.productId && it.productType == pd.productType }
    })

suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult =
    PurchasesResult(BillingResult(BillingClient.BillingResponseCode.OK), BillingClient.purchases.filter { p ->
        BillingClient.products.any { it.productType == params.productType && it.productId in p.products }
    })

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult {
    BillingClient.purchases.filter { it.purchaseToken == params.purchaseToken }.forEach { it.isAcknowledged = true }
    return BillingResult(BillingClient.BillingResponseCode.OK)
}
