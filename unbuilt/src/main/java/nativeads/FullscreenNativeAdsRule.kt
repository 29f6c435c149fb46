/*
 * Native ad rule registered under id 306, using the shared destroy.
 */
package nativeads

class FullscreenNativeAdsRule : AbstractNativeAdsRule() {
    override val ruleId: Int = 306
    private val tag = FullscreenNativeAdsRule::class.java.simpleName
}
