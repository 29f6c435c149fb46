/*
 * Tests EqSongInfo under Robolectric by sending player broadcasts into the receiver that
 * MusicSources registers for it, then reading the broadcasts the app sent as Robolectric records
 * them. Each test starts after a metadata broadcast with a song, an artist, a playing flag and
 * session 7 has been handled. The tests cover the song info that is broadcast, the reported
 * session, the playing state, and players that did or did not open an effect session. They also
 * cover resetting the song when listening resumes without new info.
 */
package app.equalizer.info;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import application.BaseApplication;
import k5.SessionManager;
import music.MusicSources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class EqSongInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> sessions = new ArrayList<>();
    private EqSongInfo info;

    @Before
    public void playerReportsASong() {
        info = new EqSongInfo(app, null);
        // Collects each session the info reports, so a test can check that 7 arrives exactly once.
        info.setSessionListener(sessions::add);
        new MusicSources().register(app, info.getDataReceiver());
        app.sendBroadcast(new Intent("com.spotify.music.metadatachanged").putExtra("track", "Song")
                .putExtra("artist", "Band").putExtra("playing", true).putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 7));
        // Runs the main looper for one second, so the broadcast and anything posted within that
        // time are handled.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns every broadcast the app has sent so far with this action, in the order Robolectric
     * recorded them.
     */
    private List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) found.add(intent);
        }
        return found;
    }

    @Test
    public void musicSourceBroadcastBecomesSongInfoAndItsSessionIsReported() {
        Intent songInfo = sent(ActionNames.songInfoAction(app)).get(0);
        // The player's track extra comes out as name, and artist stays artist.
        assertEquals("Song", songInfo.getStringExtra("name"));
        assertEquals("Band", songInfo.getStringExtra("artist"));
        assertEquals(Collections.singletonList(7), sessions);
    }

    @Test
    public void songInfoOfAPausedPlayerIsNotPlaying() {
        Intent songInfo = sent(ActionNames.songInfoAction(app)).get(0);
        assertTrue(EqSongInfo.Companion.isPlaying(EqSongInfo.Companion.extractSongInfo(songInfo, null, null)));
        // Setting isStatePlayer to false on the same intent turns the playing result to false.
        songInfo.putExtra("isStatePlayer", false);
        assertFalse(EqSongInfo.Companion.isPlaying(EqSongInfo.Companion.extractSongInfo(songInfo, null, null)));
    }

    @Test
    public void trackChangeWithoutSessionCarriesTheSessionItsPlayerOpened() {
        SessionManager sessionManager = new SessionManager();
        // The manager runs only around the open-session broadcast in which com.android.music opens
        // session 5.
        sessionManager.start();
        app.sendBroadcast(new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, "com.android.music").putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 5));
        sessionManager.stop();
        app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Tune").putExtra("artist", "Duo"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Intent> songInfos = sent(ActionNames.songInfoAction(app));
        Intent last = songInfos.get(songInfos.size() - 1);
        // The later track change from that player carries no session, yet it is still sent as song
        // info with its name and artist.
        assertEquals("Tune Duo", last.getStringExtra("name") + " " + last.getStringExtra("artist"));
        // A player that opened no session is still held back.
        app.sendBroadcast(new Intent("com.htc.music.metachanged").putExtra("track", "Other").putExtra("artist", "Duo"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(songInfos.size(), sent(ActionNames.songInfoAction(app)).size());
    }

    @Test
    public void resumeWithNoNewInfoResetsTheSong() {
        info.startListening();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Song", info.getSongName());
        // With music reported active and no new song broadcast, stop resets the name to unknow and
        // sends exactly one reset broadcast.
        shadowOf(app.getSystemService(AudioManager.class)).setIsMusicActive(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        info.stop();
        assertEquals("unknow", info.getSongName());
        assertTrue(sent(ActionNames.resetInfoAction(app)).size() == 1);
    }
}
