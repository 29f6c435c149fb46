package rules

/**
 * The plain rule: every ad kind is allowed, a cached interstitial is shown first and a promotion
 * only when one is on. Display mode 4 allows nothing.
 */
class DefaultDisplayRule(private val displayMode: Int) : DisplayRule {
    private var shows = 0
    private val allowed get() = displayMode != 4

    override fun isBannerAllowed(appOpenTime: Int) = allowed

    override fun isInterstitialAllowed(appOpenTime: Int) = allowed

    override fun isAppOpenAllowed(appOpenTime: Int) = allowed

    override fun isForegroundAllowed() = allowed

    override fun isCachedFirst(hasLoaded: Boolean) = allowed && hasLoaded

    override fun isLoadRequired(appOpenTime: Int, isPromoting: Boolean) = allowed && isPromoting

    override fun recordShow() {
        shows++
    }
}
