/*
 * Keeps one CoroutineScope on a SupervisorJob, so one failing billing job does not cancel the
 * others. It also keeps two plain counters: connectionStart is set from outside, and connectionEnd
 * grows by one in closeClient after each endConnection.
 */
package billing

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/** Shared billing helpers: the app-wide scope, result logging and counts of opened and closed clients. */
object IabUtil {
    private val scope = CoroutineScope(SupervisorJob())
    private var connectionStart = 0
    private var connectionEnd = 0

    fun scope() = scope

    /**
     * A null result logs responseCode=null instead of failing.
     */
    fun logResult(tag: String, result: BillingResult?) {
        Log.d("KuxunIabApi", "$tag: responseCode=${result?.responseCode}")
    }

    fun connectionStart() = connectionStart

    fun setConnectionStart(count: Int) {
        connectionStart = count
    }

    fun connectionEnd() = connectionEnd

    fun closeClient(client: BillingClient) {
        client.endConnection()
        connectionEnd++
    }
}
