/*
 * Runs KuxunVipWorker by hand with built WorkerParameters. The first test clears the test
 * catalogue, sets the VIP flag to true, and expects the worker to succeed and turn that flag back
 * to false. The second test expects starting the application to leave exactly one work entry under
 * the unique name "KuxunVipWorker".
 */
package fenvaro.iab.lib.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executor;

import billing.TestCatalogue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KuxunVipWorkerTest {

    @Test
    public void refreshesPurchasesAndSucceeds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestCatalogue.INSTANCE.clear();
        new KuxunVipState(app).setVipNow(true);
        // Tasks run on the calling thread, so the future from startWork can complete without a
        // worker thread.
        Executor direct = Runnable::run;
        // The parameters are a random id, empty input, no tags, and run attempt and generation 0;
        // the two trailing nulls leave out the progress and foreground updaters.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, direct, new WorkManagerTaskExecutor(direct),
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        assertEquals(ListenableWorker.Result.success(), new KuxunVipWorker(app, params).startWork().get());
        // The flag is read through a new KuxunVipState, so the worker's change has to be visible
        // beyond a single instance.
        assertFalse(new KuxunVipState(app).isVipNow());
    }

    @Test
    public void theApplicationEnqueuesTheWorkerOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric creates the application before the test, so this counts work enqueued at
        // application start; get blocks on the query's future.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("KuxunVipWorker").get().size());
    }
}
