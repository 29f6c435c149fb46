/*
 * HookService records each hook that BaseEffectService calls as a string. One test checks that
 * opening and closing an effect reach onSlaveEffectOpened with its arguments and then
 * onSlaveEffectReleased. The other attaches the service to itself and sends three broadcasts. A
 * master message reaches onMasterMessage by name, a destroy from another package gives a refresh,
 * and the other-EQ stop gives onOtherEqStop; onDestroy then broadcasts the service's own package
 * name.
 */
package z3;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import e4.MasterMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseEffectServiceTest {

    /**
     * Public and static, so Robolectric can build it through its no-argument constructor.
     */
    public static class HookService extends BaseEffectService {
        final List<String> calls = new ArrayList<>();

        @Override public IBinder onBind() { return null; }
        @Override public void onSlaveEffectOpened(boolean enabled, int slaveId) { calls.add("opened " + enabled + " " + slaveId); }
        @Override public void onSlaveEffectReleased() { calls.add("released"); }
        /**
         * name() is the enum constant's name, so the "REFRESH_VB" extra is expected to arrive as
         * the constant of that name.
         */
        @Override public void onMasterMessage(MasterMessage message) { calls.add(message.name()); }
        @Override public void onEffectRefresh() { calls.add("refresh"); }
        @Override public void onOtherEqStop() { calls.add("stop"); }
    }

    @Test
    public void openAndCloseAnswerThroughTheirHooks() {
        HookService service = Robolectric.buildService(HookService.class).create().get();
        service.openSlaveAudioEffect(true, 99);
        service.closeAudioEffect();
        assertEquals(Arrays.asList("opened true 99", "released"), service.calls);
    }

    @Test
    public void attachedServiceHearsTheBroadcastsAndTellsItsEnd() {
        HookService service = Robolectric.buildService(HookService.class).create().get();
        service.attachService(service);
        service.sendBroadcast(new Intent(BaseEffectService.ACTION_MASTER_MESSAGE).putExtra("message", "REFRESH_VB"));
        service.sendBroadcast(new Intent(BaseEffectService.ACTION_DESTROY).putExtra("packageName", "other.app"));
        service.sendBroadcast(new Intent(BaseEffectService.ACTION_OTHER_EQ_STOP));
        // Idling the main looper delivers the three broadcasts before onDestroy runs.
        shadowOf(getMainLooper()).idle();
        service.onDestroy();
        assertEquals(Arrays.asList("REFRESH_VB", "refresh", "stop"), service.calls);
        // getBroadcastIntents lists every broadcast in order, and the test's three come first, so
        // index 3 is the one sent by onDestroy.
        Intent ended = shadowOf(service.getApplication()).getBroadcastIntents().get(3);
        assertEquals(service.getPackageName(), ended.getStringExtra("packageName"));
    }
}
