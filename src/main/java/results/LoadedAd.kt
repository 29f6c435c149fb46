package results

import android.view.View
import android.view.ViewGroup

/** A loaded view ad; release takes its view out of the screen. */
class LoadedAd(private val view: View) {
    fun release() {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
