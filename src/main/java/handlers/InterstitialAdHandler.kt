package handlers

import android.app.Activity
import android.content.Context
import callbacks.AdShowListener
import callbacks.InterstitialLoadListener

/** Loads, caches and shows the interstitial ads of one ad source. */
interface InterstitialAdHandler {
    fun isCached(loadDelay: Int): Boolean

    fun isReady(loadDelay: Int): Boolean

    fun showInterstitial(activity: Activity, loadDelay: Int, adScenario: String, listener: AdShowListener): Boolean

    fun loadInterstitial(context: Context, loadDelay: Int, sourceType: Int, listener: InterstitialLoadListener<Unit>)
}
