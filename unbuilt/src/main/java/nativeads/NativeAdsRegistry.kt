/*
 * Builds a registry of native ad rules. The private constructor routes creation through
 * NativeAdsRegistry.create(), which gives a Factory. The Factory's create() makes a registry,
 * fills its rules and returns it typed as AdHandler, so callers always receive a registry that is
 * already filled.
 */
package nativeads

import adregistry.AdHandler
import adregistry.AdRegistry

class NativeAdsRegistry private constructor() : AdRegistry() {

    companion object {
        /**
         * Each call returns a new Factory, which keeps no state of its own.
         */
        fun create(): Factory = Factory()
    }

    class Factory {
        fun create(): AdHandler {
            val adRegistry = NativeAdsRegistry()
            // Rules are registered before the handler is returned, so callers never see an empty
            // registry.
            adRegistry.registerRules()
            return adRegistry
        }
    }

    /**
     * Stores eight rule instances in rules, each keyed by its own ruleId, so a lookup by id
     * reaches the matching rule.
     */
    fun registerRules() {
        val medium1NativeAdsRule = Medium1NativeAdsRule()
        rules[medium1NativeAdsRule.ruleId] = medium1NativeAdsRule

        val medium2NativeAdsRule = Medium2NativeAdsRule()
        rules[medium2NativeAdsRule.ruleId] = medium2NativeAdsRule

        val detailsNativeAdsRule = DetailsNativeAdsRule()
        rules[detailsNativeAdsRule.ruleId] = detailsNativeAdsRule

        val smallNativeAdsRule = SmallNativeAdsRule()
        rules[smallNativeAdsRule.ruleId] = smallNativeAdsRule

        val bannerNativeAdsRule = BannerNativeAdsRule()
        rules[bannerNativeAdsRule.ruleId] = bannerNativeAdsRule

        val exitNativeAdsRule = ExitNativeAdsRule()
        rules[exitNativeAdsRule.ruleId] = exitNativeAdsRule

        val loadNativeAdsRule = LoadNativeAdsRule()
        rules[loadNativeAdsRule.ruleId] = loadNativeAdsRule

        val fullscreenNativeAdsRule = FullscreenNativeAdsRule()
        rules[fullscreenNativeAdsRule.ruleId] = fullscreenNativeAdsRule
    }
}
