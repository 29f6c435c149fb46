/*
 * Process-wide map from each VipListener to its registered preference-change wrapper.
 */
package fenvaro.iab.lib.vip

import kotlinx.coroutines.MainScope

internal object ListenerRegistry {

    val listeners = HashMap<KuxunVipState.VipListener, PrefsChangeListener>()

    private val scope = MainScope()
}
