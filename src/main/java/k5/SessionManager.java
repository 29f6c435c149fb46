package k5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.AudioEffect;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import app.equalizer.info.ActionNames;
import application.BaseApplication;
import music.MusicInfo;

/**
 * While started, turns the audio-effect control sessions that players open into the app's music
 * action (package and session), so the boost follows the playing app's session. It keeps each
 * player's last opened session for the player's own broadcasts that carry none.
 */
public class SessionManager {
    private static final Map<String, Integer> OPENED = new HashMap<>();
    private final Context context = BaseApplication.getInstance();

    private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MusicInfo info = new MusicInfo(intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME), null, null, null,
                    null, intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0));
            OPENED.put(info.packageName, info.sessionId);
            context.sendBroadcast(new Intent(ActionNames.musicAction(context))
                    .setPackage(context.getPackageName()).putExtra("music", info));
        }
    };

    /** The session that this player last opened, or 0 if it opened none. */
    public static int openedSession(String packageName) {
        Integer session = OPENED.get(packageName);
        return session == null ? 0 : session;
    }

    public void start() {
        ContextCompat.registerReceiver(context, sessionReceiver,
                new IntentFilter(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION), ContextCompat.RECEIVER_EXPORTED);
    }

    public void stop() {
        context.unregisterReceiver(sessionReceiver);
    }
}
