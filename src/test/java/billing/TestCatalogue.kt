/*
 * Builds products and purchases on BillingClient's static lists. inApp and subs add one-time and
 * subscription products, offer builds the subscription offers that subs takes, buy records a
 * purchase, and clear empties both lists.
 */
package billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.PricingPhase
import com.android.billingclient.api.ProductDetails.PricingPhases
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails
import com.android.billingclient.api.Purchase

/** Fills the Play Billing stand-in's catalogue and purchase list for the VIP tests. */
object TestCatalogue {
    fun clear() {
        BillingClient.products.clear()
        BillingClient.purchases.clear()
    }

    fun inApp(id: String) {
        // The price 9990000 is $9.99 in micros, that is the amount times 1 000 000.
        BillingClient.products.add(ProductDetails(id, "inapp", id, "", ProductDetails.OneTimePurchaseOfferDetails("$9.99", 9990000, "USD"), null))
    }

    /**
     * The offer token joins the base plan and the offer id, so a null id gives a token such as
     * yearly-null. The single pricing phase charges $4.99 over P1M, one month.
     */
    fun offer(basePlan: String, offerId: String?, vararg tags: String) = SubscriptionOfferDetails(
        basePlan, offerId, tags.toList(), "$basePlan-$offerId", PricingPhases(listOf(PricingPhase("$4.99", 4990000, "USD", "P1M"))))

    fun subs(id: String, vararg offers: SubscriptionOfferDetails) {
        BillingClient.products.add(ProductDetails(id, "subs", id, "", null, offers.toList()))
    }

    /**
     * The purchase is returned so that a test can read isAcknowledged after the store has handled
     * it.
     */
    fun buy(id: String) = Purchase(listOf(id), "token-$id", 1L, null).also { BillingClient.purchases.add(it) }
}
