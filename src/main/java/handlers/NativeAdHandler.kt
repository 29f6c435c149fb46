package handlers

import android.view.ViewGroup

/** Renders the loaded native ad of one ad source into a container. */
interface NativeAdHandler {
    fun renderNative(adLayout: Int, view: ViewGroup)
}
