package nativeads

import android.view.ViewGroup
import adrule.AdRule

/**
 * Extends AdRule directly, so destroy leaves views and loaded ads in place.
 */
class LoadNativeAdsRule : AdRule() {
    override val ruleId: Int = 305
    private val tag = LoadNativeAdsRule::class.java.simpleName

    override fun destroy(viewGroup: ViewGroup) {
        // This rule releases nothing on destroy.
    }
}
