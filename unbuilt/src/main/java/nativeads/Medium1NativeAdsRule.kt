/*
 * Native ad rule registered under id 301, using the shared destroy.
 */
package nativeads

class Medium1NativeAdsRule : AbstractNativeAdsRule() {
    override val ruleId: Int = 301
    private val tag = Medium1NativeAdsRule::class.java.simpleName
}
