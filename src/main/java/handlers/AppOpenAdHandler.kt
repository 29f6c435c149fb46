/*
 * Every method takes a loadDelay along with its own arguments. Loading reports through an
 * AppOpenLoadListener and showing through an AdEventListener, and only isReady and the load need a
 * Context.
 */
package handlers

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import callbacks.AdEventListener
import callbacks.AppOpenLoadListener

/** Loads and shows the app-open ads of one ad source. */
interface AppOpenAdHandler {
    fun isReady(context: Context, loadDelay: Int): Boolean

    fun isPreloaded(loadDelay: Int): Boolean

    fun isLoaded(loadDelay: Int): Boolean

    fun isShowing(loadDelay: Int): Boolean

    fun show(activity: Activity, loadDelay: Int, container: ViewGroup, listener: AdEventListener)

    fun loadAppOpen(context: Context, loadDelay: Int, sourceType: Int, listener: AppOpenLoadListener)
}
