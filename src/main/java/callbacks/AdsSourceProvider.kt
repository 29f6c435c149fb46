package callbacks

import android.app.Activity
import sources.AdSource

/** The application's ad sources, in priority order, and how ads may be displayed. */
interface AdsSourceProvider {
    val adSources: List<AdSource>

    val displayMode: Int
        get() = 0

    fun excludeAppOpenAdsActivities(): List<Class<out Activity>> = emptyList()
}
