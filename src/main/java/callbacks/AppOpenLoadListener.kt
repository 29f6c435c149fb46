package callbacks

/** Outcome of an app-open ad load. */
interface AppOpenLoadListener {
    fun onFailed(errorMsg: String)

    fun onLoaded(result: Unit)
}
