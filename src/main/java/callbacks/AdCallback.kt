package callbacks

import results.LoadedAd

/** Outcome of a view ad load (banner, native, full screen). */
interface AdCallback {
    fun onDismissed() {}

    fun canContinue(): Boolean = true

    fun onFailed(errorMsg: String)

    fun onLoaded(loadedAd: LoadedAd)
}
