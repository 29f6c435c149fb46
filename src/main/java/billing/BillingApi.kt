/*
 * Wraps the Play Billing client to query one-time and subscription products, match them against
 * owned purchases, launch purchase flows and acknowledge purchases. Each query, flow launch and
 * acknowledgement gets its client from getBillingClient. Under a mutex, getBillingClient reuses
 * the shared client while it is ready, and otherwise closes it and connects a new one with
 * retries. When no connection can be made, callers get null results. Purchase updates trigger a
 * restore of both purchase types before fresh purchases go to onNewPurchases, and subclasses react
 * through three open hooks that do nothing by default.
 */
package billing

import android.app.Activity
import android.content.Context
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.UserChoiceDetails
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import offer.ProductOffer
import offer.SubscriptionOffer

import purchase.PurchaseItem

import sync.CompletionLatch

open class BillingApi(context: Context) {
  private val appContext: Context = context.applicationContext
  /**
   * Serializes connecting, replacing and closing the shared client; endConnection takes the same
   * lock.
   */
  private val mutex = Mutex()
  /**
   * Null until first use and after endConnection; it may hold a client that has since
   * disconnected, which getBillingClient detects through isReady.
   */
  private var billingClient: BillingClient? = null

  private fun onPurchasesUpdated(
    billingResult: BillingResult,
    purchaseList: List<Purchase>?,
  ) {
    IabUtil.logResult("onPurchasesUpdated", billingResult)
    Log.d("KuxunIabApi", "onPurchasesUpdated: purchaseList=${purchaseList?.size ?: "null"}")
    val responseCode = billingResult.responseCode
    // Only an OK result does anything; cancellations and errors are just logged.
    if (responseCode == BillingClient.BillingResponseCode.OK) {
      // Runs off the listener thread because the restore and acknowledge calls suspend. The
      // restore runs first. The filtered new purchases are still delivered even when the restore
      // stopped early on a failed query.
      IabUtil.scope().launch(Dispatchers.Default) {
        restorePurchaseAsync()
        purchaseList?.map { PurchaseItem(it) }?.filter { it.isPurchased() }
          ?.let { onNewPurchases(it) }
      }
    }
  }

  /**
   * 查询产品信息
   */
  private suspend fun queryProductDetails(products: List<QueryProductDetailsParams.Product>): List<ProductDetails>? {
    // The public callers return early on empty input, so they never reach this throw.
    if (products.isEmpty()) {
      throw IllegalArgumentException("星云内购:产品列表为empty")
    }
    val queryProductDetailsParams =
      QueryProductDetailsParams.newBuilder().setProductList(products).build()
    // Yields null when no client could be connected, which falls through to the null return below
    // together with any non-OK response.
    val productDetailsResult = withContext(Dispatchers.IO) {
      val client = getBillingClient() ?: return@withContext null
      client.queryProductDetails(queryProductDetailsParams)
    }
    val billingResult = productDetailsResult?.billingResult
    IabUtil.logResult(
      "queryProductDetails",
      billingResult
    )
    if (productDetailsResult == null || billingResult == null || billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
      return null
    }
    return productDetailsResult.productDetailsList
  }

  private suspend fun queryPurchases(
    productType: String,
  ): List<PurchaseItem>? {
    val queryPurchasesParams =
      QueryPurchasesParams.newBuilder().setProductType(productType).build()
    // Runs on the caller's dispatcher, unlike the product details query.
    val purchasesResult =
      getBillingClient()?.let { it.queryPurchasesAsync(queryPurchasesParams) }
    val billingResult = purchasesResult?.billingResult
    IabUtil.logResult(
      "queryPurchasesAsync",
      billingResult
    )
    // Null means the query failed, as opposed to an empty list of owned purchases; callers use
    // that to tell failure from none.
    if (purchasesResult != null && billingResult != null && billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
      // Only purchased items are kept. Unacknowledged ones are acknowledged one after another
      // before returning, so a failed acknowledgement is simply attempted again on the next query.
      val purchases = purchasesResult.purchasesList.map { PurchaseItem(it) }.filter { it.isPurchased() }
      // 向google确认消费事务
      purchases.filter { !it.isAcknowledged() }.forEach { acknowledgePurchase(it) }
      return purchases
    } else {
      return null
    }
  }


  //--------------------------------------------------------------------------------
  //region 提供的 api
  /**
   * 查询一次性付费商品。
   */
  suspend fun queryInAppOffers(
    inapps: Array<String>,
  ): List<ProductOffer>? {
    if (inapps.isEmpty()) {
      return emptyList()
    }
    val inAppProducts =
      inapps.map { QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType("inapp").build() }
    // Null only when the details query fails; a failed purchases query just leaves every offer
    // without a purchase.
    val inAppDetails = queryProductDetails(inAppProducts) ?: return null
    if (inAppDetails.isEmpty()) {
      return emptyList()
    }
    val purchases = queryPurchases("inapp") ?: emptyList()
    // Each product keeps the first owned purchase whose matches accepts its id, or null.
    val offers = inAppDetails.map { product ->
      val purchase = purchases.firstOrNull {
        it.matches(product.productId)
      }
      return@map ProductOffer(
        product, purchase
      )
    }
    return offers
  }

  suspend fun querySubsOffers(
    subscriptions: Array<String>,
  ): List<SubscriptionOffer>? {
    if (subscriptions.isEmpty()) {
      return emptyList()
    }
    val subsProducts =
      subscriptions.map { QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType("subs").build() }
    val subsDetails = queryProductDetails(subsProducts) ?: return null
    if (subsDetails.isEmpty()) {
      return emptyList()
    }
    val purchases = queryPurchases("subs") ?: emptyList()
    val offers = ArrayList<SubscriptionOffer>()
    subsDetails.forEach { pd ->
      val pl = pd.subscriptionOfferDetails ?: return@forEach
      for (p in pl) {
        val productId = pd.productId
        val basePlanId = p.basePlanId
        // An entry counts as owned when a purchase matches the product and has no offer tag or
        // exactly productId-basePlanId. For product pro and base plan monthly, the tag must be
        // pro-monthly; entries sharing a base plan share the owned flag.
        val purchase = purchases.firstOrNull {
          return@firstOrNull it.matches(productId)
              && (it.offerTag().isNullOrEmpty()
              || it.offerTag() == "$productId-$basePlanId")
        }
        val offer = SubscriptionOffer(
          pd, p, purchase != null
        )
        offers.add(offer)
      }
    }
    return offers
  }
  //endregion

  //--------------------------------------------------------------------------------
  //region billinFlwo
  suspend fun launchBillFlow(activity: Activity, item: ProductOffer) {
    // Only this product's details go into the flow; no account id or replacement token is set
    // here.
    val billingFlowParams =
      BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(item.productDetails())).build()
    // The flow starts on the main thread; with no client the call is skipped and null is logged.
    val billingResult = withContext(Dispatchers.Main) { getBillingClient()?.launchBillingFlow(
      activity,
      billingFlowParams
    ) }
    IabUtil.logResult(
      "launchBillingFlow",
      billingResult
    )
  }

  /**
   * 启动订阅
   */
  suspend fun launchBillFlow(
    activity: Activity,
    offer: SubscriptionOffer,
    subscriptions: Array<String>,
  ) {
    // 旧的购买
    val oldPurchases = queryPurchases("subs")
    // The account id of an owned subscription for the same product is reused. Only when none is
    // owned, or the query failed, is one derived from the install time.
    val oldPurchase = oldPurchases?.firstOrNull { oldPurchase ->
      oldPurchase.matches(offer.productId())
    }
    var obfuscatedAccountId = oldPurchase?.obfuscatedAccountId()
    if (obfuscatedAccountId == null) {
      // 新的购买
      obfuscatedAccountId = accountId()
    }
    val builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(offer.productDetails()))
      .setObfuscatedAccountId(obfuscatedAccountId)
      .setObfuscatedProfileId(offer.obfuscatedProfileId())
    if (subscriptions.isNotEmpty()) {
      // The first owned subscription matching any given id supplies the token of the purchase
      // being replaced; if none matches, the flow is a plain new purchase.
      val replacedPurchaseToken = oldPurchases?.firstOrNull { oldPurchase ->
        oldPurchase.matches(*subscriptions)
      }?.purchase()?.purchaseToken
      if (replacedPurchaseToken != null) {
        builder.setSubscriptionUpdateParams(
          BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(
            replacedPurchaseToken
          ).build()
        )
      }
    }
    val billingResult = withContext(Dispatchers.Main) { getBillingClient()?.launchBillingFlow(
      activity,
      builder.build()
    ) }
    IabUtil.logResult(
      "launchBillingFlow",
      billingResult
    )
  }

  suspend fun restorePurchaseAsync() {
    // Returns before calling onRestoredPurchases if either query fails, so the hook only sees
    // results from both types.
    val purchasesSubs = queryPurchases("subs") ?: return
    val purchasesInApp =
      queryPurchases("inapp") ?: return
    // Subscriptions come first, then one-time purchases.
    val allPurchases = purchasesSubs + purchasesInApp
    onRestoredPurchases(allPurchases)
    // The product ids are gathered only for the log line below.
    val skus = ArrayList<String>()
    allPurchases.forEach { p ->
      skus.addAll(p.purchase().products)
    }
    // 恢复购买记录
    Log.d("KuxunIabApi", "restorePurchase: ${skus}")
  }

  /**
   * Receives the purchased items of an OK update, after the restore has run.
   */
  protected open suspend fun onNewPurchases(purchases: List<PurchaseItem>) {
  }

  /**
   * Both queries have already tried to acknowledge whatever was unacknowledged.
   */
  protected open suspend fun onRestoredPurchases(purchases: List<PurchaseItem>) {
  }

  /**
   * Called only when the acknowledge call returns OK, inside the IO context.
   */
  protected open suspend fun onPurchaseAcknowledged(purchase: PurchaseItem) {
  }


  /**
   * 关闭链接
   */
  fun endConnection() {
    // Closing happens in a launched coroutine, so the client may still be open when this returns.
    // A getBillingClient call that takes the lock first can still reuse the old client before it
    // is closed.
    IabUtil.scope().launch(Dispatchers.Default) {
      mutex.withLock {
        billingClient?.let {
          IabUtil.closeClient(it)
        }
        billingClient = null
      }
    }
  }

  private suspend fun getBillingClient(): BillingClient? {
    // 如果 billingClient 为null 就先连接
    mutex.withLock {
      val oldClient = this.billingClient
      // A client that lost its connection is closed and replaced rather than reconnected. The
      // whole retried connection runs while the lock is held, so concurrent callers wait and then
      // share the result.
      return if (oldClient == null || !oldClient.isReady) {
        // Close the billing client if it is not ready.
        oldClient?.let {
          IabUtil.closeClient(it)
        }
        this.billingClient = null
        // If every attempt fails the field stays null and null is returned, so the next call tries
        // again.
        val client = newBillingClient(4)
        this.billingClient = client
        client
      } else oldClient
    }
  }

  // endregion

  //--------------------------------------------------------------------------------
  //region api
  // Derived from a hash of the app's first install time.
  @OptIn(ExperimentalStdlibApi::class)
  private suspend fun accountId(): String {
    return withContext(Dispatchers.IO) {
      val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
      packageInfo.firstInstallTime.hashCode().toHexString()
    }
  }


  private suspend fun acknowledgePurchase(purchase: PurchaseItem) {
    val acknowledgePurchaseParams =
      AcknowledgePurchaseParams.newBuilder()
        .setPurchaseToken(purchase.purchase().purchaseToken)
        .build()
    withContext(Dispatchers.IO) {
      // A null client or non-OK response leaves the purchase unacknowledged and the hook uncalled.
      val ackPurchaseResult = getBillingClient()?.let { it.acknowledgePurchase(acknowledgePurchaseParams) }
      IabUtil.logResult(
        "acknowledgePurchase",
        ackPurchaseResult
      )
      if (ackPurchaseResult?.responseCode == BillingClient.BillingResponseCode.OK) {
        onPurchaseAcknowledged(purchase)
      }
    }
  }

  //endregion
  //--------------------------------------------------------------------------------
  //region private
  private suspend fun newBillingClient(retryCount: Int): BillingClient? {
    // One immediate attempt, then up to retryCount retries with growing pauses. With 4 this
    // gives five attempts and waits of 100, 200, 300 and 400 ms (1 s in all) before giving up with
    // null.
    newBillingClient()?.let { return it }
    for (i in 0 until retryCount) {
      delay(100L * i + 100L)
      newBillingClient()?.let { return it }
    }
    return null
  }

  private suspend fun newBillingClient(): BillingClient? {
    val pendingPurchasesParam =
      PendingPurchasesParams.newBuilder()
        .enablePrepaidPlans()
        .enableOneTimeProducts()
        .build()

    // Each new client wires purchase updates to onPurchasesUpdated and user-choice selections to
    // the log.
    val billingClient = BillingClient.newBuilder(appContext)
      .setListener { billingResult, purchaseList ->
        onPurchasesUpdated(billingResult, purchaseList)
      }
      .enablePendingPurchases(pendingPurchasesParam)
      .enableUserChoiceBilling { userChoiceDetails ->
        logAlternativeBillingProducts(userChoiceDetails)
      }
      .build()
    // The latch releases on either setup finished or disconnect, so await returns once the attempt
    // settles; isReady then decides the outcome.
    val latch = CompletionLatch()
    billingClient.startConnection(
      object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
          IabUtil.logResult("startConnection", billingResult)
          latch.countDown()
        }

        override fun onBillingServiceDisconnected() {
          // Try to restart the connection on the next request to
          // Google Play by calling the startConnection() method.
          latch.countDown()
        }
      })
    // Counts every connection attempt, retries included, in the shared counter shown in the log.
    IabUtil.setConnectionStart(IabUtil.connectionStart() + 1)
    Log.d(
      "KuxunIabApi",
      "startConnection:start=${IabUtil.connectionStart()},end=${IabUtil.connectionEnd()}"
    )
    latch.await()
    return if (billingClient.isReady) {
      billingClient
    } else {
      // A client that did not become ready is closed so failed attempts don't stay open.
      IabUtil.closeClient(billingClient)
      null
    }
  }

  private fun logAlternativeBillingProducts(info: UserChoiceDetails) {
    info.products.forEach { product ->
      Log.d("KuxunIabApi", "userSelectedAlternativeBilling:${product.id}")
    }
  }


  //endregion
}
