package application;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import fenvaro.iab.lib.vip.KuxunVipWorker;

/**
 * The app's base application class; it keeps its instance for the parts that need a context, and
 * has KuxunVipWorker refresh the purchases in the background.
 */
public class BaseApplication extends Application implements Configuration.Provider {
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("KuxunVipWorker", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(KuxunVipWorker.class, 12, TimeUnit.HOURS).build());
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
