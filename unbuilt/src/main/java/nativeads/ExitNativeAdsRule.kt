/*
 * Native ad rule registered under id 308, using the shared destroy.
 */
package nativeads

class ExitNativeAdsRule : AbstractNativeAdsRule() {
    override val ruleId: Int = 308
    private val tag = ExitNativeAdsRule::class.java.simpleName
}
