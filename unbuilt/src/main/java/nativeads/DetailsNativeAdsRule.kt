/*
 * Native ad rule registered under id 303, using the shared destroy.
 */
package nativeads

class DetailsNativeAdsRule : AbstractNativeAdsRule() {
    override val ruleId: Int = 303
    private val tag = DetailsNativeAdsRule::class.java.simpleName
}
