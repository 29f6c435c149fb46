/*
 * Gives native ad rules one destroy step that drops a view group from tracking and releases its
 * loaded ad.
 */
package nativeads

import android.view.ViewGroup
import loadedad.LoadedAd
import adrule.AdRule

abstract class AbstractNativeAdsRule : AdRule() {
    override fun destroy(viewGroup: ViewGroup) {
        if (viewGroups.contains(viewGroup)) {
            viewGroups.remove(viewGroup)
        }

        val loadedAd: LoadedAd? = loadedAds[viewGroup]
        // With no ad loaded for the group, its child views stay in place.
        loadedAd?.let { ad ->
            ad.release()
            viewGroup.removeAllViews()
            loadedAds.remove(viewGroup)
        }
    }
}
