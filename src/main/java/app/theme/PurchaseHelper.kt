package app.theme

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import fenvaro.iab.lib.vip.KuxunVipState
import fenvaro.iab.lib.vip.activity.KuxunVipBillingActivity
import kotlinx.coroutines.launch

/** The screens' way to the VIP state and the VIP page. */
object PurchaseHelper {
    @JvmStatic
    fun isPurchased(context: Context) = KuxunVipState(context).isVipNow()

    @JvmStatic
    fun openVipPage(context: Context) {
        KuxunVipBillingActivity.Builder(context).start()
    }

    /** A locked theme is bought on the VIP page. */
    @JvmStatic
    fun purchase(context: Context) {
        openVipPage(context)
    }

    /** Calls back with the VIP state now and on each change, while the owner lives. */
    @JvmStatic
    fun observePurchase(owner: ComponentActivity, callback: (Boolean) -> Unit) {
        owner.lifecycleScope.launch {
            KuxunVipState(owner).isVipFlow().collect { callback(it) }
        }
    }
}
