/*
 * Builds a time-based stream of store offer states for VIP purchases and routes purchase actions
 * and billing events through an inner BillingApi handler. storeFlow runs createStoreFlow, which
 * walks a timeline: a first-day new-user promo, then two festival windows, then a repeating 9-day
 * old-user cycle. At each stage emitStore retries buildStoreState until offers load, and
 * buildStoreState orders subscription and one-time offers into a LoadedState or ErrorState.
 * IabEventHandler logs acknowledged purchases to Firebase Analytics, records VIP status on restore
 * and bumps purchaseCount on new VIP purchases. Each bump restarts the whole timeline.
 */
package app.vip.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.annotation.StringRes
import billing.BillingApi
import com.google.firebase.analytics.FirebaseAnalytics
import fenvaro.iab.lib.vip.KuxunVipState as VipState
import fenvaro.iab.lib.vip.activity.KuxunVipBillingActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import purchase.PurchaseItem
import offers.Offer
import offers.OneTimeOfferItem
import offers.SubscriptionOfferItem
import states.ErrorState
import states.LoadedState
import states.LoadingState
import states.OfferState
import kotlin.comparisons.compareValues
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class VipStore(private val context: Context){
    private val vipHelper : VipState = VipState(context)
    private val iabApi = IabEventHandler(context)
    /**
     * Only its changes matter: each increment makes storeFlow drop the running timeline and start
     * a fresh one.
     */
    private val purchaseCount = MutableStateFlow(0)
    /**
     * These getters re-read resources on every access, so nothing here is cached.
     */
    private val subsSkus : Array<String> get () = context.resources.getStringArray(R.array.subsSkus)
    private val inAppSkus : Array<String>   get () = context.resources.getStringArray(R.array.inAppSkus)
    private val lifetimeSku get() = getResString(R.string.lifetimeSku)
    private val yearlySku get() = getResString(R.string.yearlySku)
    private val monthlySku get() = getResString(R.string.monthlySku)
    private val weeklySku get() = getResString(R.string.weeklySku)
    private val promoSku get() = getResString(R.string.promoSku)
    private fun getResString(@StringRes id : Int) = context.getString(id)
    /**
     * True when any purchase matches any listed SKU; an empty list gives false.
     */
    private fun containsVipSku(list : List<PurchaseItem>) : Boolean{
        return list.any{ it.containsAny(arrayOf(promoSku, lifetimeSku,
            monthlySku, yearlySku, weeklySku, *inAppSkus, *subsSkus)) }
    }
    val context2 get() = context
    val billingHelper: VipState
        get() = vipHelper
    /**
     * The StateFlow starts at 0, so collecting starts a timeline at once; flatMapLatest cancels
     * the previous one on each new count.
     */
    val storeFlow : Flow<OfferState> get() = purchaseCount.flatMapLatest { createStoreFlow(); }
    /**
     * Null means the query failed, which buildStoreState turns into a retry; each offer is paired
     * with the lifetime offer, or with itself when lifetime is absent.
     */
    private suspend fun loadOneTimeOffers() : List<OneTimeOfferItem>?{
        val offers = iabApi.queryInAppOffers(arrayOf(lifetimeSku, monthlySku, yearlySku, weeklySku))
        return if(offers == null) null
        else {
            val lifetime = offers.firstOrNull { it.productId == lifetimeSku }
            offers.map { OneTimeOfferItem(it, lifetime ?: it) }
        }
    }
    /**
     * Pairs each offer with the "base"-tagged offer sharing its basePlanId, falling back to
     * itself.
     */
    private suspend fun loadSubscriptionOffers() : List<SubscriptionOfferItem>?{
        val offers = iabApi.querySubsOffers(arrayOf(promoSku)) ?: return null
        val base = offers.filter { it.hasOfferTag("base") }
        return offers.map { SubscriptionOfferItem(it, base.firstOrNull { base -> base.basePlanId == it.basePlanId } ?: it) }
    }

    /**
     * Returns null only when a main query fails; a failed promo query just leaves that promo null.
     */
    private suspend fun buildStoreState(userType: Int,
                                        startTime : Long?, promoStringRes : Int?) : OfferState?{
        val subsOffers = loadSubscriptionOffers() ?: return null
        val oneTimeOffers = loadOneTimeOffers() ?: return null
        var inAppPromo : SubscriptionOfferItem? = iabApi.querySubsOffers(inAppSkus)?.firstOrNull { it.isPromo } ?.let { SubscriptionOfferItem(it, it) }
        var subsPromo : OneTimeOfferItem? = iabApi.queryInAppOffers(subsSkus)?.firstOrNull { it.isPromo } ?.let { OneTimeOfferItem(it, it) }
        // userType 1 picks yearly, 2 weekly, anything else monthly; this only steers the fallback
        // below.
        val sku = when(userType){
            1 -> yearlySku
            2 -> weeklySku
            else -> monthlySku
        }
        // Fallback order: a purchased offer, the user-type SKU, monthly, then the latest
        // purchaseTime; it stays null only if oneTimeOffers is empty.
        if(subsPromo == null){
            subsPromo = (oneTimeOffers.firstOrNull { it.isPurchased } ?:
                oneTimeOffers.firstOrNull { it.productId == sku } ?:
                oneTimeOffers.firstOrNull { it.productId == monthlySku } ?:
                oneTimeOffers.maxByOrNull { it.purchaseTime })
        }
        // A purchased one-time pick yields ErrorState carrying the in-app promo or, failing that,
        // a purchased subscription, which may be null.
        return if(subsPromo?.isPurchased == true){
            if(inAppPromo == null)inAppPromo = subsOffers.firstOrNull { it.isPurchased }
            ErrorState(inAppPromo)
        } else{
            val regularOffers = (oneTimeOffers + subsOffers)
            // Both lists empty gives LoadingState rather than null, so emitStore emits it and
            // stops retrying.
            if(regularOffers.isEmpty())LoadingState
            else {
                val offerType = when(userType){
                    1 -> "newuser"
                    2 -> "olduser"
                    else -> "normal"
                }
                // For each type pick the purchased offer, else the one tagged for the user type, else "normal", else the latest
                val mainOffers = subsOffers.groupBy { it.type }
                    .values.map { values ->
                        values.firstOrNull { it.isPurchased } ?:
                        values.firstOrNull { it.matchesTag(offerType) } ?:
                        values.firstOrNull { it.matchesTag("normal") } ?:
                        values.maxBy { it.purchaseTime }
                    }.sortedWith { item1, item2 -> compareValues(item1.type, item2.type) }
                // Final order: in-app promo first, then one offer per type sorted by type, then
                // the one-time promo last.
                val orderedOffers = ArrayList<Offer>()
                inAppPromo?.let { orderedOffers.add(it) }
                orderedOffers.addAll(mainOffers)
                subsPromo?.let { orderedOffers.add(it) }
                LoadedState(
                    orderedOffers, regularOffers,
                    startTime,
                    promoStringRes
                )
            }
        }
    }

    /**
     * Emits at most one state; it stops after the first emit or once startTime passes. With
     * startTime null it retries until loading succeeds, and if startTime has already passed it
     * emits nothing.
     */
    private suspend fun FlowCollector<OfferState>.emitStore(userType: Int,
                                                            startTime : Long?, @StringRes promoStringRes : Int?){
        var timeOut = 0L // Delay before trying again to load offers
        while(startTime == null || System.currentTimeMillis() < startTime) {
            delay(timeOut)
            val state = buildStoreState(userType, startTime,
                promoStringRes)
            if(state != null){
                emit(state)
                break
            }
            // Waits grow linearly: 0, 1 s, 2 s, 3 s between attempts.
            timeOut += 1000
        }
    }

    /**
     * The window is the two days ending at the midnight that follows monthDay. Example: "1225"
     * checked at Dec 24 noon gives limit Dec 26 00:00 and showTime Dec 24 00:00, so the promo
     * shows and the flow suspends until Dec 26. Outside the window it returns at once.
     */
    private suspend fun FlowCollector<OfferState>.emitFestival(monthDay : String, @StringRes stringRes: Int){
        val current = System.currentTimeMillis()
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.US)
        var limit : Long // End of the festival day
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // Parsing uses the default time zone, so this is local midnight of monthDay plus 24 hours.
        val thisYear = sdf.parse("$year$monthDay")!!.time + 24 * 3600 * 1000
        val nextYear = sdf.parse("${year + 1}$monthDay")!!.time + 24 * 3600 * 1000
        limit = if(thisYear > current) thisYear else nextYear
        val showTime = limit - 24 * 3600 * 1000 * 2 // 2 Day before limit
        if(current in showTime..limit){
            emitStore(2, limit, stringRes)
            delay(limit - System.currentTimeMillis())
        }
    }

    private fun createStoreFlow() : Flow<OfferState> = flow{
        val installTime = withContext(Dispatchers.IO){
            context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        }
        // Checks for cancellation after the IO switch, so a timeline replaced meanwhile stops
        // before emitting.
        currentCoroutineContext().ensureActive()
        // The new-user stage lasts 24 hours from first install; if that has passed, the emitStore
        // below emits nothing.
        val newUserEnd = installTime + 3600 * 1000 * 24

        emitStore(1, newUserEnd, R.string.newUserPromo)
        // A non-positive delay returns immediately, so a past newUserEnd doesn't stall here.
        delay(newUserEnd - System.currentTimeMillis())
        // A VIP user gets one normal state, and the flow then completes.
        if(billingHelper.isVipNow()){
            emitStore(0, null, null)
        } else {
            // Each festival is checked once, in order; an active one suspends until its day ends.
            emitFestival("0101", R.string.newYearPromo)
            emitFestival("1225", R.string.christmasPromo)

            // 86,400,000 × 9 = 777,600,000 ms; the L suffix makes the product a Long.
            val limit = 3600 * 1000 * 24 * 9L
            // Old user promo cycle: every 9 days, the promo is shown during the last day of the cycle
            while(true) {
                if(!currentCoroutineContext().isActive)break
                val current = System.currentTimeMillis()
                var cycleEnd: Long
                // The stored cycle end is read, advanced and saved as one step under
                // StartTimeLock.
                synchronized(StartTimeLock){
                    cycleEnd = billingHelper.getOldUserStartTime(newUserEnd)
                    // Example: an end passed 2 days ago moves 9 days on, 7 days ahead. One passed
                    // more than 9 days ago resets to the next local midnight, so the promo day
                    // starts now.
                    if (cycleEnd < current) {
                        cycleEnd += limit
                        if (cycleEnd < current) {
                            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                            cycleEnd = sdf.parse(sdf.format(Date(current)))!!.time + 86400000
                        }
                        billingHelper.setOldUserStartTime(cycleEnd)
                    }
                }
                // Normal offers run until one day before cycle end; the old-user promo then fills
                // that last day.
                emitStore(0, cycleEnd - 86400000, null)
                delay(cycleEnd - 86400000 - System.currentTimeMillis())
                emitStore(2, cycleEnd, R.string.oldUserPromo)
                delay(cycleEnd  - System.currentTimeMillis())
            }
        }
    }
    suspend fun refreshPurchases(){
        iabApi.restorePurchaseAsync()
    }
    fun release(){
        iabApi.endConnection()
    }
    /**
     * Opens the store subscriptions page for this package, narrowed to the offer's sku when one is
     * given.
     */
    fun openSubscriptionSettings(activity : Activity, offer : SubscriptionOfferItem?) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = if(offer == null)  Uri.parse("http://play.google.com/store/account/subscriptions?package=" + activity.packageName)
            else Uri.parse("http://play.google.com/store/account/subscriptions?package=" + activity.packageName + "&sku=" + offer.offer.sku)
        activity.startActivity(intent)
    }

    /**
     * Subscription purchases also pass inAppSkus; any other Offer subtype does nothing.
     */
    suspend fun purchase(activity: Activity, offer: Offer) {
        when (offer) {
            is SubscriptionOfferItem -> {
                iabApi.launchBillFlow(activity, offer.offer, inAppSkus)
            }
            is OneTimeOfferItem -> {
                iabApi.launchBillFlow(activity, offer.product)
            }
        }
    }

    /**
     * Inner, so it reads the store's SKU getters and bumps purchaseCount directly.
     */
    inner class IabEventHandler(context: Context) : BillingApi(context){
        /**
         * Logs nothing when the purchase has no product or its offer can't be reloaded. The price
         * is micros ÷ 1e6, so 4,990,000 becomes 4.99.
         */
        override suspend fun onPurchaseAcknowledged(item : PurchaseItem){
            val productId = item.purchase.products.firstOrNull() ?: return
            val token = item.purchase.purchaseToken
            val firebaseBundle = Bundle()
            firebaseBundle.putString("transaction_id", token)
            if(productId == promoSku){
                val product = loadSubscriptionOffers()?.firstOrNull { item.sku == it.offer.productId } ?: return
                firebaseBundle.putString("item_id", item.sku!!)
                firebaseBundle.putDouble("value", product.offer.priceMicros / 1e6)
                firebaseBundle.putString("currency", product.offer.currencyCode)
            } else{
                val product = loadOneTimeOffers()?.firstOrNull { it.productId == productId } ?: return
                firebaseBundle.putString("item_id", productId)
                firebaseBundle.putDouble("value", product.product.priceMicros / 1e6)
                firebaseBundle.putString("currency", product.product.currencyCode)
            }
            val analytics = FirebaseAnalytics.getInstance(context2)
            analytics.logEvent("Iab_vip_purchase", firebaseBundle)

        }

        /**
         * The toast needs an activity context and current VIP status, but the count rises for any
         * VIP purchase, restarting storeFlow.
         */
        override suspend fun onNewPurchases(purchases : List<PurchaseItem>){
            val thanks = containsVipSku(purchases)
            if(context2 is KuxunVipBillingActivity && thanks && billingHelper.isVipNow()) {
                withContext(Dispatchers.Main){
                    (context2 as KuxunVipBillingActivity).showToast(R.string.purchaseThanks)
                }
            }
            if(thanks){
                purchaseCount.value++
            }
        }

        /**
         * Restored purchases overwrite the VIP flag, and an empty list clears it.
         */
        override suspend fun onRestoredPurchases(purchases : List<PurchaseItem>){
            val thanks = containsVipSku(purchases)
            billingHelper.setVipNow(thanks)
        }
    }
}
