package callbacks

/** Outcome of an interstitial ad load. */
interface InterstitialLoadListener<T> {
    fun onFailed(errorMsg: String)

    fun onLoaded(result: T)
}
