/*
 * Registers MusicSources with a receiver that keeps the MusicInfo from each "music" extra, then
 * sends broadcasts through the application. A player's metachanged broadcast becomes a MusicInfo
 * with the player package, track, artist, album and playing flag. An opened audio effect session
 * becomes one with the sending package and session id, but only while a SessionManager is started.
 * The tests run with BaseApplication as the application.
 */
package music;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;

import java.util.ArrayList;
import java.util.List;

import application.BaseApplication;
import k5.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MusicSourcesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MusicInfo> received = new ArrayList<>();
    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent.getParcelableExtra("music"));
        }
    };

    /**
     * Robolectric delivers broadcasts through the main looper, so idle runs the receivers before
     * the assertions.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void playerTrackChangeBecomesTheMusicAction() {
        new MusicSources().register(app, dataReceiver);
        send(new Intent("com.android.music.metachanged").putExtra("track", "T").putExtra("artist", "A")
                .putExtra("album", "B").putExtra("playing", false));
        MusicInfo info = received.get(0);
        // No package extra is sent, so the package name has to come from the action string.
        assertEquals("com.android.music", info.packageName);
        // The four fields are joined with spaces so that one assertion compares them all.
        assertEquals("T A B false", info.songName + " " + info.artist + " " + info.album + " " + info.isPlaying);
    }

    @Test
    public void openedEffectSessionBecomesTheMusicActionWhileStarted() {
        new MusicSources().register(app, dataReceiver);
        SessionManager sessions = new SessionManager();
        sessions.start();
        Intent opened = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, "com.spotify.music").putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 9);
        send(opened);
        // The same intent sent after stop must add nothing, which leaves a single entry.
        sessions.stop();
        send(opened);
        assertEquals(1, received.size());
        assertEquals("com.spotify.music", received.get(0).packageName);
        assertEquals(9, received.get(0).sessionId);
    }
}
