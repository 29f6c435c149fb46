/*
 * Coordinates every ad kind for an Android app from one object built through getInstance: it takes
 * an ordered list of AdSource objects from the application, asks each source for a handler by an
 * integer key, and casts it to a banner, interstitial, native or app open handler. Load and banner
 * paths are gated by consent (UMP) or by store type. They walk the sources with one shared
 * ListIterator, so a failure moves on to the next source and only the last source's failure
 * reaches the caller. An activity lifecycle callback records the latest started activity, and each
 * process ON_START schedules a foreground app open ad for it. A DisplayRule, rebuilt on reset,
 * decides what may load or show, using the persisted counter appOpenTime.
 */
package app.ads

import sources.AdSource
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner
import stores.StoreTypeProvider
import com.fenvaro.promotion.ads.helper.AppOpenAdsActivity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import callbacks.AdCallback
import callbacks.AdEventListener
import callbacks.AdShowListener
import callbacks.AdsSourceProvider
import callbacks.AppOpenLoadListener
import callbacks.InterstitialLoadListener
import handlers.AppOpenAdHandler
import handlers.BannerAdHandler
import handlers.InterstitialAdHandler
import handlers.NativeAdHandler
import rules.DefaultDisplayRule
import rules.DisplayRule
import utils.AppFlags
import utils.DimensionUtils
import utils.StoreUtils
import utils.SystemBarUtils
import support.ActivityLifecycleAdapter
import support.SingletonHolder
import results.LoadedAd
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Instances come only from the companion getInstance; the constructor registers lifecycle
 * callbacks and a process observer, so creating a second instance would register them twice.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
class AdsHelper private constructor(private val application: Application) :
    LifecycleEventObserver {

    /**
     * Holds only the ADS_APP_OPEN_TIME counter: onStateChanged reads it on process ON_CREATE and
     * resetAds writes it.
     */
    private val preferences: SharedPreferences =
        application.getSharedPreferences(ADS_HELPER_CONFIG, Context.MODE_PRIVATE)

    /**
     * Order matters: every fallback chain starts at index 0, and a failure at the last index is
     * final. For example, with three sources a failure at index 1 tries index 2, while a failure
     * at index 2 is reported.
     */
    private val adsSources: MutableList<AdSource> = arrayListOf()
    /**
     * Matched with isInstance in showAppOpenAdOnForeground, so subclasses of a listed activity are
     * excluded too.
     */
    private val excludedActivities: MutableList<Class<out Activity>> = arrayListOf()
    private val consentManager: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(application)
    /**
     * getAndSet in showAfterConsent makes its success path run at most once until resetAds sets
     * this back to false.
     */
    private val adsStartedAfterConsent = AtomicBoolean(false)
    /**
     * Set only after all sources initialized without throwing, so a failed attempt is retried in
     * full on the next call.
     */
    private var adSourcesInitialized: Boolean = false
    /**
     * Makes requestConsentAndShowAppOpen request a consent info update only once per reset.
     */
    private var consentRequested: Boolean = false
    /**
     * Comes from AdsSourceProvider, or 4 when the application is not one; it is only passed to
     * DefaultDisplayRule.
     */
    private var displayMode: Int = 0
    /**
     * One-shot flag: showAppOpenAdOnForeground clears it and skips that single foreground show.
     */
    private var suppressNextShow: Boolean = false
    private var appOpenLoadRequested: Boolean = false
    private var paused: Boolean = false
    private var enabled: Boolean = true
    /**
     * Replaced only in init and resetAds; all allow and deny decisions and recordShow go through
     * it.
     */
    var displayRule: DisplayRule
        private set
    /**
     * Counter that resetAds increments and saves; it is passed to the rule's isBannerAllowed,
     * isInterstitialAllowed, isAppOpenAllowed and isLoadRequired checks.
     */
    private var appOpenTime = 0

    /**
     * Held weakly so the helper does not keep a stopped activity alive; get() can return null, and
     * the foreground path then stops.
     */
    private var currentActivity: WeakReference<Activity>? = null

    private var bannerContainer: FrameLayout? = null
    private var bannerAd: LoadedAd? = null

    /**
     * Created fresh by each loadFullScreenAd and filled by the banner handler; callers read it to
     * place the ad in their layout.
     */
    var fullScreenContainer: FrameLayout? = null
        private set
    private var fullScreenAd: LoadedAd? = null

    /**
     * Has no replay, so a collector that subscribes after an emission does not see it.
     */
    private val showFlow = MutableSharedFlow<Boolean>()
    val showStateFlow: SharedFlow<Boolean> = showFlow

    /**
     * Set with value, which LiveData requires on the main thread, inside the app open show
     * callbacks.
     */
    private val mutableShowState = MutableLiveData<Boolean>()
    private val showState: LiveData<Boolean> = mutableShowState

    /**
     * Without AdsSourceProvider, adsSources stays empty, so every method that walks the sources
     * does nothing and displayMode is 4.
     */
    init {
        if (application is AdsSourceProvider) {
            adsSources.clear()
            displayMode = application.displayMode
            val isDebug = AppFlags.isDebug()
            val adSources: List<AdSource> = application.adSources
            excludedActivities.clear()
            // AppOpenAdsActivity is always excluded, so the foreground path does not show an app
            // open ad while that activity is current.
            excludedActivities.add(AppOpenAdsActivity::class.java)
            for (adSource in adSources) {
                // Each type 4629 source is inserted at index 0 in debug builds. For example, debug
                // sources [X(4629), Y, Z(4629)] end up as [Z, X, Y], because the later one is
                // inserted ahead of the earlier one.
                if (adSource.type == 4629 && isDebug) {
                    // this source goes first when the flag is on
                    adsSources.add(0, adSource)
                } else {
                    adsSources.add(adSource)
                }
                excludedActivities.addAll(adSource.excludedActivities)
            }
            excludedActivities.addAll(application.excludeAppOpenAdsActivities())
        } else {
            displayMode = 4
        }

        // A rule from IAdsHelperConfig wins; otherwise the default rule is built from displayMode.
        displayRule = if (application is IAdsHelperConfig) {
            application.adsDisplayRule()
        } else {
            DefaultDisplayRule(displayMode)
        }

        application.registerActivityLifecycleCallbacks(
            object : ActivityLifecycleAdapter() {
                override fun onActivityStarted(activity: Activity) {
                    super.onActivityStarted(activity)
                    // An activity started while any source reports an app open ad showing is not
                    // recorded, so the previous activity stays the foreground target.
                    if (!isAppOpenAdShowing()) {
                        currentActivity?.clear()
                        currentActivity = WeakReference(activity)
                    }
                }
            }
        )

        // The process lifecycle sends ON_CREATE once and ON_START each time the app returns to the
        // foreground; onStateChanged handles both.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * Store type 1 or a restricted store bypasses consent. Every other store depends on UMP
     * canRequestAds, which reflects whatever consent state is stored at call time.
     */
    private fun canShowAds(): Boolean {
        val mainland = application is StoreTypeProvider &&
                application.storeType == 1
        return if (mainland || StoreUtils.isRestrictedStore(application)) {
            true
        } else {
            consentManager.canRequestAds()
        }
    }

    /**
     * Returns canShowAds at once; the update callbacks do nothing, so the result is the consent
     * state known before this update completes.
     */
    fun checkConsent(activity: Activity): Boolean {
        consentManager.requestConsentInfoUpdate(
            activity,
            StoreUtils.debugSettings(application),
            ::noOpConsentAction,
            ::noOpConsentError
        )
        return canShowAds()
    }

    private fun noOpConsentAction() = Unit

    private fun noOpConsentError(@Suppress("UNUSED_PARAMETER") error: FormError) = Unit

    /**
     * Flow: consent info update, then showConsentFormIfNeeded on success, where exempt stores
     * initialize immediately and others go through the form. A failed update calls only
     * listener.onFailure.
     */
    fun requestConsentForm(activity: Activity, listener: ConsentCallback) {
        val mainland =
            application is StoreTypeProvider && application.storeType == 1
        val debugSettings = StoreUtils.debugSettings(application)
        consentManager.requestConsentInfoUpdate(
            activity,
            debugSettings,
            { showConsentFormIfNeeded(mainland, activity, listener) },
            { error -> onConsentRequestFailedLoadAds(listener, error) },
        )
    }

    /**
     * Calls initAdSources and onSuccess directly, not through showAfterConsent, so
     * adsStartedAfterConsent is not set on this path.
     */
    private fun showConsentFormIfNeeded(
        mainland: Boolean,
        activity: Activity,
        listener: ConsentCallback
    ) {
        consentRequested = true
        if (mainland || StoreUtils.isRestrictedStore(application)) {
            initAdSources()
            listener.onSuccess()
        } else {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { error ->
                onConsentFormDismissedLoadAds(listener, error)
            }
        }
    }

    /**
     * A form error is only logged. If ads still cannot be requested after the form, neither
     * onSuccess nor onFailure is called.
     */
    private fun onConsentFormDismissedLoadAds(listener: ConsentCallback, error: FormError?) {
        if (error != null) {
            Log.e("UMP", "onConsentFormDismissed: ${error.message}")
        }
        if (consentManager.canRequestAds()) {
            initAdSources()
            listener.onSuccess()
        }
    }

    private fun onConsentRequestFailedLoadAds(listener: ConsentCallback, error: FormError) {
        listener.onFailure(error.message)
    }

    /**
     * Same check as onConsentFormDismissedLoadAds, but success goes through showAfterConsent, so
     * onSuccess fires at most once per reset.
     */
    private fun onConsentFormDismissed(listener: ConsentCallback, error: FormError?) {
        if (error != null) {
            Log.e("UMP", "onConsentFormDismissed: ${error.message}")
        }
        if (consentManager.canRequestAds()) {
            showAfterConsent(listener)
        }
    }

    private fun onConsentRequestFailed(listener: ConsentCallback, error: FormError) {
        listener.onFailure(error.message)
    }

    /**
     * Does nothing for exempt stores, because requestConsentAndShowAppOpen already succeeds for
     * them through canShowAds.
     */
    private fun showConsentFormForEu(
        mainland: Boolean,
        activity: Activity,
        listener: ConsentCallback
    ) {
        if (!mainland && !StoreUtils.isRestrictedStore(application)) {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { error ->
                onConsentFormDismissed(listener, error)
            }
        }
    }

    /**
     * The update is requested only on the first call per reset, yet canShowAds is checked on every
     * call. With stored consent or an exempt store, success happens immediately, and the flag in
     * showAfterConsent drops the later form callback.
     */
    fun requestConsentAndShowAppOpen(activity: Activity, listener: ConsentCallback) {
        val mainland = application is StoreTypeProvider &&
                application.storeType == 1
        if (!consentRequested) {
            consentRequested = true
            consentManager.requestConsentInfoUpdate(
                activity,
                StoreUtils.debugSettings(application),
                { showConsentFormForEu(mainland, activity, listener) },
                { error -> onConsentRequestFailed(listener, error) }
            )
        }
        if (canShowAds()) {
            showAfterConsent(listener)
        }
    }

    /**
     * Show banner ad.
     */
    fun showBanner(context: Context, view: ViewGroup) {
        // Uses the defaults: an empty scenario, adType -1 and no callback.
        showBannerForScenario(context, view)
    }

    /**
     * Show banner ad.
     */
    fun showBannerForScenario(
        context: Context,
        view: ViewGroup,
        adScenario: String = "",
        adType: Int = -1,
        adCallback: AdCallback? = null
    ) {
        // Layout key 200 with item1 and item2 both 0; the iterator is created here and shared by
        // every fallback step of this request.
        if (adsSources.isEmpty()) return
        val iterator: ListIterator<AdSource> = adsSources.listIterator()
        showAdFromSource(
            context, iterator, view, 200,
            adScenario, adType, 0,
            0, adCallback
        )
    }

    /**
     * Show collapsible banner ad.
     * it is a banner ad with 205 type.
     */
    fun showCollapsibleBannerForScenario(
        context: Context,
        view: ViewGroup,
        adScenario: String = "",
        adType: Int = -1,
        adCallback: AdCallback? = null
    ) {
        if (adsSources.isEmpty()) return
        val iterator: ListIterator<AdSource> = adsSources.listIterator()
        // Same chain as showBannerForScenario but with layout key 205.
        showAdFromSource(
            context, iterator, view, 205,
            adScenario, adType, 0,
            0, adCallback
        )
    }

    /**
     * Skip the next app open ad shown on returning to foreground.
     */
    fun suppressNextAppOpenAd() {
        suppressNextShow = true
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    /**
     * Show app open ad from sources.
     */
    fun showAppOpenAdFromSources(activity: Activity, adEventListener: AdEventListener? = null) {
        // Does nothing without consent or store exemption, or when no source reports an app open
        // ad ready under key 500.
        if (!canShowAds()) return
        for (source in adsSources) {
            val appOpenAdHandler = source.handler(4) as? AppOpenAdHandler
            // A preloaded ad is shown in a fresh FrameLayout on the given activity. Otherwise
            // AppOpenAdsActivity is started. Only the first source that reports ready is handled.
            if (appOpenAdHandler != null && appOpenAdHandler.isReady(activity, 500)) {
                if (appOpenAdHandler.isPreloaded(500)) {
                    showAppOpenAds(activity, FrameLayout(activity), adEventListener)
                } else {
                    AppOpenAdsActivity.start(activity)
                }
                return
            }
        }
    }

    /**
     * Show app open ads.
     */
    fun showAppOpenAds(
        activity: Activity,
        container: ViewGroup,
        adEventListener: AdEventListener?
    ) {
        // Calls show on each source's app open handler in order and stops after the type 4631
        // source. For sources [A, B(4631), C], A and B are both asked to show and C is not.
        for (source in adsSources) {
            val appOpenAdHandler = source.handler(4) as? AppOpenAdHandler
            appOpenAdHandler?.show(activity, 500, container, object : AdEventListener {
                override fun onError(message: String) {
                    super.onError(message)
                    // A failed show requests a new app open load before the caller hears of the
                    // error.
                    requestAppOpenAd()
                    adEventListener?.onError(message)
                }

                override fun onAdShowedFullScreenContent() {
                    mutableShowState.value = true
                    GlobalScope.launch {
                        showFlow.emit(true)
                    }
                    adEventListener?.onAdShowedFullScreenContent()
                    // The show is recorded only after state and flow are updated and the caller is
                    // notified.
                    displayRule.recordShow()
                }

                override fun onAdDismissedFullScreenContent() {
                    mutableShowState.value = false
                    GlobalScope.launch {
                        showFlow.emit(false)
                    }
                    // A new load is requested after dismissal, so a later foreground has an ad
                    // ready.
                    requestAppOpenAd()
                    adEventListener?.onAdDismissedFullScreenContent()
                }
            })
            if (isAppOpenSource(source)) {
                break
            }
        }
    }

    /**
     * load full screen ads.
     */
    fun loadFullScreenAdForScenario(context: Context, adScenario: String, adType: Int) {
        loadFullScreenAd(context, adScenario, adType)
    }

    /**
     * load full screen ads.
     */
    fun loadFullScreenAd(
        context: Context,
        adScenario: String = "",
        adType: Int = -1,
        adCallback: AdCallback? = null
    ) {
        // Releases the previous full screen ad and container before building a new FrameLayout, so
        // only one full screen ad is held.
        if (adsSources.isEmpty()) return
        clearFullScreenAd()
        fullScreenContainer = FrameLayout(context)
        val resources = context.resources
        // The choice compares 250dp against the usable height. At density 3, height is 750px; a
        // 2400px screen minus an 80px status bar and a 100px margin leaves 2220px, which is not
        // below 750, so the layout key is 204; a usable height under 750px would give 203.
        val height = getAdHeightPx(context)
        val screenHeight =
            resources.displayMetrics.heightPixels - SystemBarUtils.getStatusBarHeight(context) - resources.getDimensionPixelSize(
                R.dimen.ad_bottom_margin
            )

        val adSize: Int = if (screenHeight < height) {
            203
        } else {
            204
        }
        val iterator: ListIterator<AdSource> = adsSources.listIterator()
        // The container was assigned a few lines above, so the non-null assertion holds here.
        showAdFromSource(
            context,
            iterator,
            fullScreenContainer!!,
            adSize,
            adScenario,
            adType,
            0,
            0,
            object : AdCallback {
                override fun onFailed(errorMsg: String) {
                    adCallback?.onFailed(errorMsg)
                }

                override fun onLoaded(loadedAd: LoadedAd) {
                    // Kept so that clearFullScreenAd can release it later; failures are only
                    // forwarded.
                    fullScreenAd = loadedAd
                    adCallback?.onLoaded(loadedAd)
                }
            })
    }

    fun tryShowInterstitialAdNow(activity: Activity): Boolean {
        return tryShowInterstitialAd(activity)
    }

    /**
     * try to show the interstitial ad now.
     */
    fun tryShowInterstitialAd(
        activity: Activity,
        adScenario: String = "",
        hasNextAction: Boolean = true,
        adShowListener: AdShowListener? = null
    ): Boolean {
        // If the rule prefers cached ads given hasLoaded, it shows from the sources. Otherwise,
        // when the rule says a load is required, a promotion is shown through IAdsHelperConfig. In
        // all other cases the result stays false.
        val hasLoaded = hasCachedInterstitial()
        val isPromoting =
            application is IAdsHelperConfig && application.isPromotionEnabled()
        var result = false
        if (displayRule.isCachedFirst(hasLoaded)) {
            result = showInterstitialFromSources(
                activity,
                adScenario,
                hasNextAction,
                adShowListener
            )
        } else if (displayRule.isLoadRequired(appOpenTime, isPromoting)) {
            (application as? IAdsHelperConfig)?.apply {
                // Only an IAdsHelperConfig application reaches showPromotion; for any other, as?
                // gives null and result stays false.
                result = showPromotion(activity, object : AdShowListener {
                    override fun onAdShowedFullScreenContent() {
                        adShowListener?.onAdShowedFullScreenContent()
                    }

                    override fun onAdDismissedFullScreenContent() {
                        adShowListener?.onAdDismissedFullScreenContent()
                    }
                })
            }
        }
        return result
    }

    /**
     * show native ads.
     */
    fun showNativeAd(
        context: Context,
        view: ViewGroup,
        adScenario: String = "",
        adType: Int = -1,
        adCallback: AdCallback? = null
    ) {
        if (adsSources.isEmpty()) return
        val iterator: ListIterator<AdSource> = adsSources.listIterator()
        showAdFromSource(
            context, iterator, view, 206,
            adScenario, adType, 0,
            0, adCallback
        )
    }

    /**
     * show interstitial from sources.
     *
     * Returns false when no interstitial ad is cached. When [hasNextAction] is set,
     * a new interstitial ad is loaded after the shown one is dismissed.
     */
    fun showInterstitialFromSources(
        activity: Activity,
        adScenario: String,
        hasNextAction: Boolean,
        adShowListener: AdShowListener?
    ): Boolean {
        // Checks for a cached ad before building the listener, so false is returned without asking
        // any handler to show.
        if (!hasCachedInterstitial()) return false
        val listener = object : AdShowListener {
            override fun onAdShowedFullScreenContent() {
                adShowListener?.onAdShowedFullScreenContent()
            }

            // The next load is posted to the main looper 1000 ms after dismissal and uses the
            // activity passed in as its context.
            override fun onAdDismissedFullScreenContent() {
                adShowListener?.onAdDismissedFullScreenContent()
                if (hasNextAction) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        loadInterstitial(activity)
                    }, 1_000)
                }
            }
        }
        // The first handler whose showInterstitial returns true ends the loop; sources without an
        // interstitial handler count as not shown.
        for (adSource in adsSources) {
            val interstitialAdHandler =
                adSource.handler(1) as? InterstitialAdHandler
            val isShowed = interstitialAdHandler?.showInterstitial(
                activity,
                100,
                adScenario,
                listener
            ) ?: false
            if (isShowed) {
                return true
            }
        }
        return false
    }

    /**
     * Load interstitial ad.
     */
    fun loadInterstitial(context: Context, adloadListener: InterstitialLoadListener<Unit>? = null) {
        // Load key 100; the iterator is created per request and advanced by each failure.
        if (adsSources.isEmpty()) return
        val iterator: ListIterator<AdSource> = adsSources.listIterator()
        loadInterstitialFromSource(
            context,
            iterator,
            100,
            adloadListener
        )
    }

    /**
     * Load interstitial ad.
     */
    fun loadInterstitialAd(context: Context) {
        loadInterstitial(context, null)
    }

    /**
     * Load interstitial ad from sources, trying the next source on failure.
     */
    private fun loadInterstitialFromSource(
        context: Context,
        iterator: ListIterator<AdSource>,
        loadDelay: Int,
        adloadListener: InterstitialLoadListener<Unit>?,
    ) {
        // Consent and rule are checked again at each step, so a rule that starts denying partway
        // through ends the chain with "Rule interception".
        if (!canShowAds()) return
        if (!displayRule.isInterstitialAllowed(appOpenTime)) {
            adloadListener?.onFailed("Rule interception")
            return
        }
        if (iterator.hasNext()) {
            val index = iterator.nextIndex()
            val adSource = iterator.next()
            val interstitialAdHandler =
                adSource.handler(1) as? InterstitialAdHandler
            interstitialAdHandler?.loadInterstitial(
                context,
                loadDelay,
                adSource.type,
                object : InterstitialLoadListener<Unit> {
                    override fun onFailed(errorMsg: String) {
                        // Only the last source's failure reaches the caller. With two sources, a
                        // failure at index 0 recurses and the shared iterator yields index 1; a
                        // failure at index 1 calls onFailed.
                        if (index >= adsSources.size - 1) {
                            adloadListener?.onFailed(errorMsg)
                        } else {
                            loadInterstitialFromSource(
                                context,
                                iterator,
                                loadDelay,
                                adloadListener
                            )
                        }
                    }

                    override fun onLoaded(result: Unit) {
                        adloadListener?.onLoaded(result)
                    }
                })
        }
    }

    /**
     * reset ads.
     */
    fun resetAds() {
        // Increments and saves the counter, for example from 2 to 3, then rebuilds the rule as
        // init does.
        appOpenTime++
        appOpenLoadRequested = false
        paused = false
        preferences.edit().putInt(ADS_APP_OPEN_TIME, appOpenTime).apply()
        displayRule = if (application is IAdsHelperConfig) {
            application.adsDisplayRule()
        } else {
            DefaultDisplayRule(displayMode)
        }
        // Clearing the consent flags makes the next consent call request an update and run
        // initAdSources again.
        adsStartedAfterConsent.set(false)
        adSourcesInitialized = false
        consentRequested = false
        clearFullScreenAd()
        clearBannerAd()
        // Every source is reset after the helper's own ads are released.
        for (adSource in adsSources) {
            adSource.reset()
        }
    }

    /**
     * Refresh banner ad
     */
    fun refreshBanner(view: ViewGroup) {
        renderBannerAds(200, view)
    }

    fun refreshCollapsibleBanner(view: ViewGroup) {
        renderBannerAds(205, view)
    }

    /**
     * render banner ad
     */
    private fun renderBannerAds(adLayout: Int, view: ViewGroup) {
        // Every source's banner handler is asked to render, not only the first one.
        for (adSource in adsSources) {
            val bannerAdHandler =
                adSource.handler(0) as? BannerAdHandler
            bannerAdHandler?.renderBanner(adLayout, view)
        }
    }

    /**
     * Refresh native ad
     */
    fun refreshNativeAd(view: ViewGroup) {
        renderBannerAds(206, view)
    }

    /**
     * render native ad
     */
    private fun renderNativeAds(adLayout: Int, view: ViewGroup) {
        for (adSource in adsSources) {
            val nativeAdHandler =
                adSource.handler(2) as? NativeAdHandler
            nativeAdHandler?.renderNative(adLayout, view)
        }
    }

    /**
     * render home ads data.
     */
    private fun renderHomeNativeAds(view: ViewGroup) {
        // Native layout key 308 is rendered by every source's native handler into the view.
        renderNativeAds(308, view)
    }

    fun clearFullScreenAd() {
        fullScreenAd?.release()
        fullScreenAd = null
        fullScreenContainer?.removeAllViews()
        fullScreenContainer = null
    }

    fun clearBannerAd() {
        bannerContainer?.apply(::renderHomeNativeAds)
        bannerAd?.apply(LoadedAd::release)
        bannerAd = null
        bannerContainer?.removeAllViews()
        bannerContainer = null
    }

    /**
     * ON_CREATE restores the counter saved by resetAds, with 0 when nothing is stored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            appOpenTime = preferences.getInt(ADS_APP_OPEN_TIME, 0)
        }
        if (event == Lifecycle.Event.ON_START) {
            // Deferred by 100 ms on the main looper; showAppOpenAdOnForeground reads
            // currentActivity only when it runs.
            Handler(Looper.getMainLooper()).postDelayed({
                showAppOpenAdOnForeground()
            },100)
        }
    }

    /**
     * 250dp converted to pixels, for example 750px at density 3.
     */
    fun getAdHeightPx(context: Context): Int {
        return DimensionUtils.dpToPx(context, 250)
    }

    /**
     * Initialize ad sources
     */
    fun initAdSources() {
        // A WebView is built on the application context first; WebView must be created on the main
        // thread. Any exception stops the loop, so later sources stay uninitialized and the next
        // call starts again from the first source.
        if (adSourcesInitialized) return
        try {
            WebView(application)
            for (adSource in adsSources) {
                adSource.initialize(application)
            }
            adSourcesInitialized = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * True as soon as any source's app open handler reports ready under key 500.
     */
    fun isAppOpenAdReady(context: Context): Boolean {
        for (adSource in adsSources) {
            val appOpenAdHandler = adSource.handler(4) as? AppOpenAdHandler
            if (appOpenAdHandler != null && appOpenAdHandler.isReady(context, 500)) {
                return true
            }
        }
        return false
    }

    fun isAppOpenAdLoaded(): Boolean {
        for (adSource in adsSources) {
            val appOpenAdHandler = adSource.handler(4) as? AppOpenAdHandler
            if (appOpenAdHandler != null && appOpenAdHandler.isLoaded(500)) {
                return true
            }
        }
        return false
    }

    fun isAppOpenAdShowing(): Boolean {
        for (adSource in adsSources) {
            val appOpenAdHandler = adSource.handler(4) as? AppOpenAdHandler
            if (appOpenAdHandler != null && appOpenAdHandler.isShowing(500)) {
                return true
            }
        }
        return false
    }

    /**
     * Checks isCached under key 100 for every source; isInterstitialReady below asks isReady
     * instead.
     */
    fun hasCachedInterstitial() = hasCachedInterstitialFor(100)

    private fun hasCachedInterstitialFor(loadDelay: Int): Boolean {
        for (adSource in adsSources) {
            val interstitialAdHandler =
                adSource.handler(1) as? InterstitialAdHandler
            if (interstitialAdHandler?.isCached(loadDelay) == true) {
                return true
            }
        }
        return false
    }

    fun isInterstitialReady() =
        hasReadyInterstitial(100)

    private fun hasReadyInterstitial(loadDelay: Int): Boolean {
        for (adSource in adsSources) {
            val interstitialAdHandler =
                adSource.handler(1) as? InterstitialAdHandler
            if (interstitialAdHandler?.isReady(loadDelay) == true) {
                return true
            }
        }
        return false
    }

    /**
     * Marks where showAppOpenAds stops walking the sources.
     */
    private fun isAppOpenSource(source: AdSource) =
        source.type == 4631

    /**
     * Returns without calling the listener when consent or enabled blocks the load.
     */
    fun requestAppOpenAd(listener: AppOpenLoadListener? = null) {
        if (!canShowAds()) return
        if (!enabled) return
        // Once set, appOpenLoadRequested makes every later foreground also request an app open
        // load. Only resetAds clears it.
        this.appOpenLoadRequested = true
        loadAppOpenFromSource(
            application,
            adsSources.listIterator(),
            500,
            listener
        )
    }

    /**
     * Same fallback pattern as loadInterstitialFromSource, with key 500; requestAppOpenAd passes
     * the application as context.
     */
    private fun loadAppOpenFromSource(
        context: Context,
        iterator: ListIterator<AdSource>,
        loadDelay: Int,
        adLoadListener: AppOpenLoadListener?,
    ) {
        if (!displayRule.isAppOpenAllowed(appOpenTime)) {
            adLoadListener?.onFailed("Rule interception")
            return
        }
        if (iterator.hasNext()) {
            val index = iterator.nextIndex()
            val adSource = iterator.next()
            val appOpenAdHandler =
                adSource.handler(4) as? AppOpenAdHandler
            appOpenAdHandler?.loadAppOpen(
                context,
                loadDelay,
                adSource.type,
                object : AppOpenLoadListener {
                    override fun onFailed(errorMsg: String) {
                        if (index >= adsSources.size - 1) {
                            adLoadListener?.onFailed(errorMsg)
                        } else {
                            loadAppOpenFromSource(
                                context,
                                iterator,
                                loadDelay,
                                adLoadListener
                            )
                        }
                    }

                    override fun onLoaded(result: Unit) {
                        adLoadListener?.onLoaded(result)
                    }

                })
        }
    }

    fun requestAppOpenAdNow() {
        requestAppOpenAd()
    }

    fun showAppOpenAd(activity: Activity) {
        showAppOpenAdFromSources(activity)
    }

    /**
     * The reload request comes before the suppress check, so a suppressed foreground still
     * reloads. Then the activity must exist, must not be excluded, must pass
     * StoreUtils.shouldShowOnActivity, and the rule must allow the show.
     */
    private fun showAppOpenAdOnForeground() {
        if (!canShowAds()) return
        if (!enabled) return
        if (appOpenLoadRequested) {
            requestAppOpenAd()
        }
        if (suppressNextShow) {
            suppressNextShow = false
            return
        }
        val activity = currentActivity?.get() ?: return
        if (excludedActivities.any {
                it.isInstance(activity)
            }) return
        val shouldShowOnActivity =
            StoreUtils.shouldShowOnActivity(activity, activity.javaClass)
        if (!shouldShowOnActivity) {
            return
        }
        if (displayRule.isForegroundAllowed()) {
            showAppOpenAdFromSources(activity)
        }
    }

    /**
     * show ad resources.
     */
    private fun showAdFromSource(
        context: Context,
        iterator: ListIterator<AdSource>,
        view: ViewGroup,
        adLayout: Int,
        adScenario: String,
        adType: Int,
        item1: Int,
        item2: Int,
        adCallback: AdCallback?
    ) {
        // The recursive chain behind banner, collapsible, native and full screen requests. It
        // checks consent and the banner rule at each step, then asks the next source's banner
        // handler to load into the view.
        if (!canShowAds()) return
        if (!displayRule.isBannerAllowed(appOpenTime)) {
            adCallback?.onFailed("Rule interception")
            return
        }
        if (iterator.hasNext()) {
            val index = iterator.nextIndex()
            val adSource = iterator.next()
            val bannerAdHandler =
                adSource.handler(0) as? BannerAdHandler
            bannerAdHandler?.loadBanner(
                context,
                adLayout,
                adSource.type,
                view,
                adScenario,
                adType,
                item1,
                item2,
                object : AdCallback {
                    override fun onDismissed() {
                        adCallback?.onDismissed()
                    }

                    // With no caller callback the handler may continue.
                    override fun canContinue(): Boolean {
                        return adCallback?.canContinue() ?: true
                    }

                    override fun onFailed(errorMsg: String) {
                        // Only the last source's failure reaches the caller; earlier failures move
                        // to the next source with the same arguments.
                        if (index >= adsSources.size - 1) {
                            adCallback?.onFailed(errorMsg)
                        } else {
                            showAdFromSource(
                                context, iterator, view,
                                adLayout, adScenario, adType,
                                item1, item2,
                                adCallback
                            )
                        }
                    }

                    override fun onLoaded(loadedAd: LoadedAd) {
                        adCallback?.onLoaded(loadedAd)
                    }

                })
        }
    }

    /**
     * The first call per reset initializes sources and calls onSuccess; later calls return at
     * once.
     */
    private fun showAfterConsent(listener: ConsentCallback) {
        if (adsStartedAfterConsent.getAndSet(true)) {
            return
        }
        initAdSources()
        listener.onSuccess()
    }

    companion object {
        private const val ADS_HELPER_CONFIG = "ads_helper_config"
        private const val ADS_APP_OPEN_TIME = "app_open_time"
        /**
         * Holds the single instance built from the Application passed to getInstance.
         */
        private val instanceHolder = SingletonHolder(::AdsHelper)

        /**
         * get AdsHelper.
         */
        @JvmStatic
        fun getInstance(application: Application): AdsHelper {
            return instanceHolder.get(application)
        }
    }

}
