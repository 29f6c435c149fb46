/*
 * Keeps VIP status flags and a start timestamp in a private SharedPreferences file, and turns
 * changes of the current VIP flag into callbacks and a Flow. Each VipListener is wrapped in a
 * PrefsChangeListener, registered with the preferences and stored in ListenerRegistry, which is
 * how removeVipListener finds the wrapper to unregister. isVipFlow uses that same add and remove
 * path to wake its emit loop.
 */
package fenvaro.iab.lib.vip

import android.content.Context
import android.content.SharedPreferences
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class KuxunVipState(private val appContext: Context) {
    private val sp: SharedPreferences =
        appContext.getSharedPreferences("KuxunVipApi", Context.MODE_PRIVATE)

    internal fun getOldUserStartTime(default: Long): Long {
        return sp.getLong("oldUserStartTime", default)
    }

    fun isVipBefore(): Boolean {
        return sp.getBoolean("isVipBefore", false)
    }

    fun isVipFlow(): Flow<Boolean> {
        return flow {
            val mutex = Mutex()
            val vipListener: VipListener = object : VipListener {
                override fun onVipChanged(isVip: Boolean) {
                    // Only releases a parked loop; a change arriving while the mutex is free is
                    // not queued, but the next emit reads the current value anyway.
                    if (mutex.isLocked) {
                        mutex.unlock()
                    }
                }
            }
            try {
                addVipListener(vipListener)
                // Emits the current state, then waits until a preference change unlocks the mutex
                while (coroutineContext.isActive) {
                    mutex.withLock {
                        emit(isVipNow())
                    }
                    // Holding the mutex after each emit makes the next withLock suspend until a
                    // change notification unlocks it.
                    mutex.lock()
                }
            } finally {
                removeVipListener(vipListener)
            }
        }
    }

    fun isVipNow(): Boolean {
        return sp.getBoolean("isVipNow", false)
    }

    fun addVipListener(l: VipListener) {
        val value = PrefsChangeListener(l)
        sp.registerOnSharedPreferenceChangeListener(value)
        ListenerRegistry.listeners[l] = value
    }

    fun setVipNow(isVip: Boolean) {
        val change = isVip != isVipNow()
        val editor = sp.edit()
        if (change) {
            editor.putBoolean("isVipNow", isVip)
        }
        // isVipBefore is only ever set to true here, so it records that the user has been VIP at
        // some point.
        if (isVip && !isVipBefore()) {
            editor.putBoolean("isVipBefore", true)
        }
        editor.apply()
    }

    internal fun setOldUserStartTime(oldUserStartTime: Long) {
        sp.edit()
            .putLong("oldUserStartTime", oldUserStartTime)
            .apply()
    }

    fun removeVipListener(l: VipListener) {
        val value: PrefsChangeListener? = ListenerRegistry.listeners.remove(l)
        if (value != null) {
            sp.unregisterOnSharedPreferenceChangeListener(value)
        }
    }

    interface VipListener {
        fun onVipChanged(isVip: Boolean)
    }
}
