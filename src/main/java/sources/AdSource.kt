package sources

import android.app.Activity
import android.content.Context

/**
 * One ad network as AdsHelper sees it: its type, the activities it shows its own screens in, and a
 * handler per ad kind (0 banner, 1 interstitial, 2 native, 4 app-open; null when it has none).
 */
interface AdSource {
    val type: Int
    val excludedActivities: List<Class<out Activity>>

    fun handler(kind: Int): Any?

    fun initialize(context: Context)

    fun reset()
}
