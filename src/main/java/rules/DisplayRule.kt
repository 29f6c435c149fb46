package rules

/** Decides which ads may be loaded and shown; appOpenTime is the count of ad sessions so far. */
interface DisplayRule {
    fun isBannerAllowed(appOpenTime: Int): Boolean

    fun isInterstitialAllowed(appOpenTime: Int): Boolean

    fun isAppOpenAllowed(appOpenTime: Int): Boolean

    fun isForegroundAllowed(): Boolean

    fun isCachedFirst(hasLoaded: Boolean): Boolean

    fun isLoadRequired(appOpenTime: Int, isPromoting: Boolean): Boolean

    fun recordShow()
}
