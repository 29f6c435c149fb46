/*
 * Base for an audio-effect service whose subclass supplies the hooks. Opening or closing the
 * effect first sets EqConfig's enabled flag and then calls the matching hook. After attachService,
 * a receiver on the attached service turns master messages, other equalizers' stop requests and
 * destroy broadcasts from other packages into calls to the abstract handlers. onDestroy
 * unregisters that receiver and broadcasts this package's own destroy.
 */
package z3;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import app.equalizer.info.EqConfig;
import e4.MasterMessage;

/**
 * Base of the effect service. It opens and closes the app's audio effect through its hooks; once
 * attached it hears the master's messages, other equalizers' stop requests and other effect
 * services ending; when it ends it tells the others with its own package.
 */
public abstract class BaseEffectService extends Service {
    public static final String ACTION_DESTROY = "com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE";
    public static final String ACTION_MASTER_MESSAGE = "com.fenvaro.volumebooster.MASTER_MESSAGE";
    public static final String ACTION_OTHER_EQ_STOP = "com.fenvaro.volumebooster.OTHER_EQ_STOP";

    private Service attached;

    private final BroadcastReceiver effectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_MASTER_MESSAGE.equals(action)) {
                onMasterMessage(MasterMessage.valueOf(intent.getStringExtra("message")));
            } else if (ACTION_OTHER_EQ_STOP.equals(action)) {
                onOtherEqStop();
            } else if (!getPackageName().equals(intent.getStringExtra("packageName"))) {
                onEffectRefresh();
            }
        }
    };

    public abstract IBinder onBind();

    /**
     * Final, so subclasses answer binding through the no-argument onBind and never see the intent.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return onBind();
    }

    public void openSlaveAudioEffect(boolean enable, int id) {
        EqConfig.getInstance().setEnabled(enable);
        onSlaveEffectOpened(enable, id);
    }

    public void closeAudioEffect() {
        EqConfig.getInstance().setEnabled(false);
        onSlaveEffectReleased();
    }

    public void attachService(Service service) {
        IntentFilter filter = new IntentFilter(ACTION_MASTER_MESSAGE);
        filter.addAction(ACTION_OTHER_EQ_STOP);
        filter.addAction(ACTION_DESTROY);
        // Exported, so that broadcasts from other packages, which the package check in the
        // receiver expects, can arrive.
        ContextCompat.registerReceiver(service, effectReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        attached = service;
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same service the receiver was registered on. attached is null when
        // attachService was never called, and then nothing is unregistered.
        if (attached != null) {
            attached.unregisterReceiver(effectReceiver);
            attached = null;
        }
        // Announces the end with this package's name, so that listening services can tell whose
        // effect ended.
        sendBroadcast(new Intent(ACTION_DESTROY).putExtra("packageName", getPackageName()));
        super.onDestroy();
    }

    public abstract void onSlaveEffectOpened(boolean enabled, int slaveId);

    public abstract void onSlaveEffectReleased();

    public abstract void onMasterMessage(MasterMessage message);

    public abstract void onEffectRefresh();

    public abstract void onOtherEqStop();
}
