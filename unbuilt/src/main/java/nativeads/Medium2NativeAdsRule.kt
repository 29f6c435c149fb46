/*
 * Native ad rule registered under id 302, using the shared destroy.
 */
package nativeads

class Medium2NativeAdsRule : AbstractNativeAdsRule() {
    override val ruleId: Int = 302
    private val tag = Medium2NativeAdsRule::class.java.simpleName
}
