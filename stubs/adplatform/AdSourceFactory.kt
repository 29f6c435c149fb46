// Stand-in for the ad network SDK behind AdSourceFactory: a banner is a plain placeholder view
// marked "Ad" and reported loaded; interstitial and app-open ads have no fill and report it.
package adplatform

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import callbacks.AdCallback
import callbacks.AdEventListener
import callbacks.AdShowListener
import callbacks.AppOpenLoadListener
import callbacks.InterstitialLoadListener
import handlers.AppOpenAdHandler
import handlers.BannerAdHandler
import handlers.InterstitialAdHandler
import results.LoadedAd
import sources.AdSource
import utils.DimensionUtils

class AdSourceFactory private constructor() {
    fun createAdSource(): AdSource = PlaceholderAdSource()

    companion object {
        private val instance = AdSourceFactory()

        @JvmStatic
        fun getInstance() = instance
    }
}

private const val NO_FILL = "No fill"

private class PlaceholderAdSource : AdSource, BannerAdHandler, InterstitialAdHandler, AppOpenAdHandler {
    private var banner: View? = null
    override val type = 4631
    override val excludedActivities = emptyList<Class<out Activity>>()

    override fun handler(kind: Int): Any? = if (kind == 0 || kind == 1 || kind == 4) this else null

    override fun initialize(context: Context) {}

    override fun reset() {
        banner = null
    }

    override fun loadBanner(
        context: Context, adLayout: Int, sourceType: Int, view: ViewGroup, adScenario: String,
        adType: Int, item1: Int, item2: Int, callback: AdCallback
    ) {
        val ad = TextView(context)
        ad.text = "Ad"
        ad.gravity = Gravity.CENTER
        ad.setTextColor(Color.DKGRAY)
        ad.setBackgroundColor(Color.LTGRAY)
        banner = ad
        renderBanner(adLayout, view)
        callback.onLoaded(LoadedAd(ad))
    }

    override fun renderBanner(adLayout: Int, view: ViewGroup) {
        val ad = banner ?: return
        (ad.parent as? ViewGroup)?.removeView(ad)
        view.removeAllViews()
        view.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(view.context, 50))
    }

    override fun isCached(loadDelay: Int) = false

    override fun isReady(loadDelay: Int) = false

    override fun showInterstitial(activity: Activity, loadDelay: Int, adScenario: String, listener: AdShowListener) = false

    override fun loadInterstitial(context: Context, loadDelay: Int, sourceType: Int, listener: InterstitialLoadListener<Unit>) =
        listener.onFailed(NO_FILL)

    override fun isReady(context: Context, loadDelay: Int) = false

    override fun isPreloaded(loadDelay: Int) = false

    override fun isLoaded(loadDelay: Int) = false

    override fun isShowing(loadDelay: Int) = false

    override fun show(activity: Activity, loadDelay: Int, container: ViewGroup, listener: AdEventListener) =
        listener.onError(NO_FILL)

    override fun loadAppOpen(context: Context, loadDelay: Int, sourceType: Int, listener: AppOpenLoadListener) =
        listener.onFailed(NO_FILL)
}
