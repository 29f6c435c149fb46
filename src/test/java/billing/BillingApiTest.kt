/*
 * Checks that refreshPurchases acknowledges a test purchase of vip_lifetime and marks the user
 * VIP, as read through a new KuxunVipState on the same application.
 */
package billing

import app.vip.billing.VipStore
import fenvaro.iab.lib.vip.KuxunVipState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BillingApiTest {
    @Test
    fun unpaidByDefaultAndARestoredTestPurchaseIsAcknowledgedAndMakesVip() {
        val app = RuntimeEnvironment.getApplication()
        val store = VipStore(app)
        // Clearing happens after the store is built but before any refresh, so vip_lifetime is the
        // only product listed.
        TestCatalogue.clear()
        TestCatalogue.inApp("vip_lifetime")
        runBlocking { store.refreshPurchases() }
        assertFalse(KuxunVipState(app).isVipNow())

        // The returned purchase is the same object the static list holds, so its isAcknowledged
        // can be read after the refresh.
        val purchase = TestCatalogue.buy("vip_lifetime")
        runBlocking { store.refreshPurchases() }
        assertTrue(purchase.isAcknowledged)
        assertTrue(KuxunVipState(app).isVipNow())
    }
}
