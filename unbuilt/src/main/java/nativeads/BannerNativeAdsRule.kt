/*
 * Native ad rule registered under id 304, using the shared destroy.
 */
package nativeads

class BannerNativeAdsRule : AbstractNativeAdsRule() {
    override val ruleId: Int = 304
    private val tag = BannerNativeAdsRule::class.java.simpleName
}
