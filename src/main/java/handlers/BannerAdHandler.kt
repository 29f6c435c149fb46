package handlers

import android.content.Context
import android.view.ViewGroup
import callbacks.AdCallback

/** Loads a banner (or another view ad of the given layout) of one ad source into a container. */
interface BannerAdHandler {
    fun loadBanner(
        context: Context, adLayout: Int, sourceType: Int, view: ViewGroup, adScenario: String,
        adType: Int, item1: Int, item2: Int, callback: AdCallback
    )

    fun renderBanner(adLayout: Int, view: ViewGroup)
}
