/*
 * Opens the billing activity over a test catalogue holding one subscription with a monthly offer
 * and one lifetime in-app product. It checks that two rows appear, that the subscription note
 * hides once the second row is clicked, and that restore shows a restoring toast and then a
 * failure toast. waitFor polls every 10 ms and drains the main looper between polls. Its check
 * throws once 10 seconds of wall time pass without the condition holding.
 */
package fenvaro.iab.lib.vip.activity

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import billing.TestCatalogue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vipbilling.R

@RunWith(RobolectricTestRunner::class)
class KuxunVipBillingActivityTest {
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            check(System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun showsTheOffersSwitchesTheNoteAndRestores() {
        TestCatalogue.clear()
        TestCatalogue.subs("vip_subscription", TestCatalogue.offer("monthly", null, "base"))
        TestCatalogue.inApp("vip_lifetime")
        val activity = Robolectric.buildActivity(KuxunVipBillingActivity::class.java).setup().get()
        val list = activity.findViewById<LinearLayout>(R.id.offersList)
        waitFor { activity.findViewById<View>(R.id.offersContent).visibility == View.VISIBLE }
        assertEquals(2, list.childCount)
        val note = activity.findViewById<View>(R.id.subscriptionNote)
        assertEquals(View.VISIBLE, note.visibility)
        list.getChildAt(1).performClick()
        assertEquals(View.GONE, note.visibility)

        activity.findViewById<View>(R.id.restoreButton).performClick()
        // ShadowToast keeps every toast shown, so after waiting for the failure text the earlier
        // restoring toast can still be found.
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.restore_failed) }
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.billing_restoring)))
    }
}
