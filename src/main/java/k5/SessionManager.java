package k5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.AudioEffect;

import androidx.core.content.ContextCompat;

import app.equalizer.info.ActionNames;
import application.BaseApplication;
import music.MusicInfo;

/**
 * While started, turns the audio-effect control sessions that players open into the app's music
 * action (package and session), so the boost follows the playing app's session.
 */
public class SessionManager {
    private final Context context = BaseApplication.getInstance();

    private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MusicInfo info = new MusicInfo(intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME), null, null, null,
                    null, intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0));
            context.sendBroadcast(new Intent(ActionNames.musicAction(context))
                    .setPackage(context.getPackageName()).putExtra("music", info));
        }
    };

    public void start() {
        ContextCompat.registerReceiver(context, sessionReceiver,
                new IntentFilter(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION), ContextCompat.RECEIVER_EXPORTED);
    }

    public void stop() {
        context.unregisterReceiver(sessionReceiver);
    }
}
