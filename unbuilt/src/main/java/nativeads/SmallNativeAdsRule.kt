/*
 * Native ad rule registered under id 300, using the shared destroy.
 */
package nativeads

class SmallNativeAdsRule : AbstractNativeAdsRule() {
    override val ruleId: Int = 300
    private val tag = SmallNativeAdsRule::class.java.simpleName
}
