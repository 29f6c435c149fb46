/*
 * Checks which state VipStore's storeFlow emits first for a given catalogue: loaded offers, an
 * error with a retry offer, or loading. Each test fills the catalogue through TestCatalogue, then
 * builds a new store and blocks on its first emission.
 */
package app.vip.billing

import billing.TestCatalogue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import offers.OneTimeOfferItem
import offers.SubscriptionOfferItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import states.ErrorState
import states.LoadedState
import states.LoadingState

@RunWith(RobolectricTestRunner::class)
class VipStoreTest {
    private fun firstState() = runBlocking { VipStore(RuntimeEnvironment.getApplication()).storeFlow.first() }

    /**
     * The catalogue lives in static lists, so it is emptied before each test to keep earlier
     * products and purchases out.
     */
    @Before
    fun clearStore() = TestCatalogue.clear()

    @Test
    fun offersComeAsInAppPromoThenOnePerTypeThenOneTimePromo() {
        TestCatalogue.subs("vip_subscription_promo", TestCatalogue.offer("promo", "p"))
        // In the catalogue, yearly comes before monthly, and monthly has a second offer with id n
        // and tag newuser.
        TestCatalogue.subs("vip_subscription", TestCatalogue.offer("yearly", null, "base"),
            TestCatalogue.offer("monthly", null, "base"), TestCatalogue.offer("monthly", "n", "newuser"))
        TestCatalogue.inApp("vip_lifetime_promo")
        TestCatalogue.inApp("vip_lifetime")
        val offers = (firstState() as LoadedState).getOffers()
        assertEquals("vip_subscription_promo", (offers[0] as SubscriptionOfferItem).offer.productId)
        // Monthly comes before yearly whatever the catalogue order, and the newuser offer adds no
        // extra entry. The plain vip_lifetime product is not offered, which leaves four items.
        assertEquals(listOf("monthly", "yearly"), offers.subList(1, 3).map { (it as SubscriptionOfferItem).type })
        assertEquals("vip_lifetime_promo", (offers[3] as OneTimeOfferItem).productId)
        assertEquals(4, offers.size)
    }

    @Test
    fun aPurchasedOneTimeItemGivesTheErrorStateWithItsRetryOffer() {
        TestCatalogue.subs("vip_subscription_promo", TestCatalogue.offer("promo", "p"))
        TestCatalogue.inApp("vip_lifetime")
        TestCatalogue.buy("vip_lifetime")
        // A bought vip_lifetime turns the first state into an ErrorState, and its retry action
        // points at the promo subscription.
        val retry = (firstState() as ErrorState).getRetryAction()
        assertEquals("vip_subscription_promo", retry!!.offer.sku)
    }

    @Test
    fun anEmptyStoreGivesTheLoadingState() {
        // With an empty catalogue, the first state is the LoadingState object itself.
        assertSame(LoadingState, firstState())
    }
}
