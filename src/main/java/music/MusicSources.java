/*
 * Turns track and playback-state broadcasts from a fixed set of player packages into MusicInfo
 * objects. It sends each one again under the app's music action, limited to this app. register
 * adds two receivers and unregister removes them. Both calls must use the same instance, because
 * playerReceiver belongs to the instance, and the same dataReceiver.
 */
package music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.AudioEffect;

import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.List;

import app.equalizer.info.ActionNames;
import k5.SessionManager;

/**
 * The known music players. While registered, their track-change broadcasts become the app's music
 * action (a MusicInfo in "music"), which goes to the given data receiver.
 */
public class MusicSources {
    /**
     * isMusicSource looks up names in this list, and register builds two actions from each entry.
     */
    private static final List<String> PLAYERS = Arrays.asList("com.android.music",
            "com.google.android.music", "com.samsung.android.app.music.chn", "com.sec.android.app.music",
            "com.miui.player", "com.htc.music", "com.sonyericsson.music", "com.amazon.mp3", "com.spotify.music");

    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is the player's package followed by the event, e.g. "com.android.music.metachanged".
            String action = intent.getAction();
            // Stays null when the extra is absent, so a receiver can tell "not told" from
            // "paused".
            Boolean playing = intent.hasExtra("playing") ? intent.getBooleanExtra("playing", false) : null;
            // Drops the last dotted segment. For example, "com.spotify.music.metadatachanged"
            // gives "com.spotify.music". Every registered action contains a dot.
            String player = action.substring(0, action.lastIndexOf('.'));
            // Takes the broadcast's audio-session extra when it is there; otherwise it asks
            // SessionManager for the player's opened session.
            MusicInfo info = new MusicInfo(player, intent.getStringExtra("track"),
                    intent.getStringExtra("artist"), intent.getStringExtra("album"), playing,
                    intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, SessionManager.openedSession(player)));
            // setPackage keeps this broadcast inside the app, where register has put dataReceiver
            // on the same action.
            context.sendBroadcast(new Intent(ActionNames.musicAction(context))
                    .setPackage(context.getPackageName()).putExtra("music", info));
        }
    };

    public static boolean isMusicSource(String packageName) {
        return PLAYERS.contains(packageName);
    }

    public void register(Context context, BroadcastReceiver dataReceiver) {
        IntentFilter players = new IntentFilter();
        for (String player : PLAYERS) {
            players.addAction(player + ".metachanged");
            players.addAction(player + ".playstatechanged");
        }
        // Spotify's events use other suffixes, so they are added by name. The loop's
        // ".metachanged" and ".playstatechanged" actions for Spotify stay as well.
        players.addAction("com.spotify.music.metadatachanged");
        players.addAction("com.spotify.music.playbackstatechanged");
        // This receiver is exported because the player broadcasts come from other apps. The data
        // receiver is not exported because only this app sends its action.
        ContextCompat.registerReceiver(context, playerReceiver, players, ContextCompat.RECEIVER_EXPORTED);
        ContextCompat.registerReceiver(context, dataReceiver, new IntentFilter(ActionNames.musicAction(context)),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unregister(Context context, BroadcastReceiver dataReceiver) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so register must have run first with this same context.
        context.unregisterReceiver(playerReceiver);
        context.unregisterReceiver(dataReceiver);
    }
}
