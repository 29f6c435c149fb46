/*
 * Forwards the current isVipNow value to a VipListener when that key changes, or on a null key,
 * which a clear() reports.
 */
package fenvaro.iab.lib.vip

import android.content.SharedPreferences

internal class PrefsChangeListener(private val target: KuxunVipState.VipListener) :
    SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String?) {
        if (key == "isVipNow" || key == null) {
            target.onVipChanged(sp.getBoolean("isVipNow", false))
        }
    }
}
