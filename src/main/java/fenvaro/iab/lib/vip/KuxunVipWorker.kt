/*
 * WorkManager job that refreshes purchases through a short-lived VipStore and releases it even
 * when the refresh throws; success is returned only when refreshPurchases completes.
 */
package fenvaro.iab.lib.vip

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.vip.billing.VipStore

class KuxunVipWorker(private val appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {


    override suspend fun doWork(): Result {
        val vipStore = VipStore(appContext)
        try {
            vipStore.refreshPurchases()
        } finally {
            vipStore.release()
        }
        return Result.success()
    }
}
