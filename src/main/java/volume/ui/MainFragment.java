/*
 * Runs the boost screen. The slider, the on/off switch and four preset buttons send levels to the
 * running VbService, and a receiver registered for the view's lifetime redraws them from the
 * progress and switch broadcasts. The same receiver takes song, play-state and reset broadcasts
 * for the song labels and play button, and a music broadcast gives the session whose spectrum is
 * drawn. State is read back through VolumeState, so with no service running the views show the
 * saved level with the switch off. A theme given before the views exist is only stored.
 */
package volume.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.equalizer.info.ActionNames;
import app.equalizer.info.EqSongInfo;
import app.theme.ThemeManager;
import app.theme.VibrationSettings;

import com.fenvaro.visualizerlibrary.view.CustomVisualizerView;
import com.fenvaro.volumebooster3.activity.MainActivity;
import com.fenvaro.volumebooster3.service.VbService;
import com.fenvaro.volumebooster3.view.LevelButton;
import com.fenvaro.volumebooster3.view.VolumeBottom;
import com.fenvaro.volumebooster3.view.VolumeSeekbar;

import model.NotificationTheme;

import music.MusicInfo;

import renderer.SpectrumRenderer;

import volume.VolumeState;
import volume.booster.R;

/**
 * The main screen's content: the boost slider with its switch and presets, the spectrum of the
 * playing session and the playing song with media buttons. The level and switch go to VbService,
 * and the views follow its broadcasts.
 */
public class MainFragment extends Fragment implements View.OnClickListener {
    /**
     * Preset levels, paired by index with the button ids below, so both arrays must keep the same
     * length and order.
     */
    private static final int[] PRESETS = {30, 100, 150, 200};
    private static final int[] PRESET_IDS = {R.id.btn_30, R.id.btn_100, R.id.btn_150, R.id.btn_200};

    private VolumeBottom volumeBottom;
    private VolumeSeekbar seekbar;
    private LevelButton switchButton;
    private final LevelButton[] presetButtons = new LevelButton[PRESETS.length];
    private CustomVisualizerView visualizer;
    private TextView tvName, tvArtist;
    private ImageView ivPrev, ivPlay, ivNext;
    private View musicLayout;
    private NotificationTheme theme;
    /**
     * Last play state from the broadcasts, kept so that a theme change can redraw the play button
     * with the right icon.
     */
    private boolean playing;
    /**
     * Audio session of the playing music, 0 until a music broadcast supplies one; startSpectrum
     * visualises this session.
     */
    private int sessionId;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (VbService.UPDATE_VOL_PROGRESS.equals(action)) {
                // The slider animates to the reported level (0 when the extra is missing), and
                // then the switch and presets are refreshed from VolumeState.
                seekbar.setProgressAnimated(intent.getIntExtra("progress", 0), true);
                updateState();
            } else if ("volume.booster.UPDATE_SWITCH_ACTION".equals(action)) {
                updateState();
            } else if (ActionNames.songInfoAction(context).equals(action)) {
                EqSongInfo.Companion.extractSongInfo(intent, tvName, tvArtist);
            } else if (ActionNames.playStateAction(context).equals(action)) {
                setPlaying(intent.getBooleanExtra("isPlaying", false));
            } else if (ActionNames.resetInfoAction(context).equals(action)) {
                EqSongInfo.Companion.resetLabels(tvName, tvArtist);
            } else if (ActionNames.musicAction(context).equals(action)) {
                // The extras have to be unparcelled with a class loader that knows MusicInfo, so
                // that the parcelable inside can be created.
                intent.setExtrasClassLoader(MusicInfo.class.getClassLoader());
                MusicInfo info = intent.getParcelableExtra("music");
                if (info != null) {
                    // A new session restarts the spectrum on it at once, without waiting for the
                    // next resume.
                    sessionId = info.sessionId;
                    startSpectrum();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        volumeBottom = view.findViewById(R.id.volume_bottom);
        seekbar = view.findViewById(R.id.volume_seekbar);
        switchButton = view.findViewById(R.id.btn_switch);
        switchButton.setOnClickListener(this);
        for (int i = 0; i < PRESETS.length; i++) {
            presetButtons[i] = view.findViewById(PRESET_IDS[i]);
            presetButtons[i].setOnClickListener(this);
        }
        visualizer = view.findViewById(R.id.visualizer);
        visualizer.setRenderer(new SpectrumRenderer());
        tvName = view.findViewById(R.id.tv_song_name);
        tvArtist = view.findViewById(R.id.tv_artist);
        musicLayout = view.findViewById(R.id.music_layout);
        ivPrev = view.findViewById(R.id.iv_prev);
        ivPlay = view.findViewById(R.id.iv_play);
        ivNext = view.findViewById(R.id.iv_next);
        ivPrev.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        // The slider starts from the service's level, or from the saved one when no service runs.
        // Only user drags call setLevel, so the animated moves from broadcasts and presets don't
        // send the level a second time.
        seekbar.setProgress(VolumeState.getLevel());
        seekbar.setOnVolumeSeekbarListener(new VolumeSeekbar.OnVolumeSeekbarListener() {
            @Override
            public void onProgressSettled(VolumeSeekbar seekBar) {
            }

            @Override
            public void onTrackHeightChanged(int height) {
            }

            @Override
            public void onProgressChanged(VolumeSeekbar seekBar, int progress, boolean fromUser) {
                if (fromUser) setLevel(progress);
            }

            @Override
            public void onProgressChangedByUser() {
            }
        });
        // applyTheme returns early until the views exist, so the current theme is applied here.
        // This runs before the receiver is registered, so setPlaying always finds a theme.
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
        updateState();
        IntentFilter filter = new IntentFilter(VbService.UPDATE_VOL_PROGRESS);
        filter.addAction("volume.booster.UPDATE_SWITCH_ACTION");
        filter.addAction(ActionNames.songInfoAction(requireContext()));
        filter.addAction(ActionNames.playStateAction(requireContext()));
        filter.addAction(ActionNames.resetInfoAction(requireContext()));
        filter.addAction(ActionNames.musicAction(requireContext()));
        // Not exported, so broadcasts from other apps don't reach it. It stays registered until
        // onDestroyView, which keeps the views it writes to present.
        ContextCompat.registerReceiver(requireContext(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts capture each time the fragment comes forward, using the last known session;
        // onPause stops it while the fragment is hidden.
        startSpectrum();
    }

    @Override
    public void onPause() {
        super.onPause();
        visualizer.pauseCapture();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, because the receiver writes to views that
        // are gone after this point.
        requireContext().unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        // A 30 ms buzz on every click while vibration is turned on in the settings.
        if (VibrationSettings.getInstance().vibration) {
            ((Vibrator) requireContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
        }
        int id = v.getId();
        VbService service = VbService.getInstance();
        if (id == R.id.btn_switch) {
            // With no running service the switch does nothing; otherwise it sets the opposite of
            // the state the service reports.
            if (service != null) service.setEffectEnabled(!service.isLoudnessEnabled());
        } else if (id == R.id.iv_prev) {
            sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        } else if (id == R.id.iv_play) {
            sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        } else if (id == R.id.iv_next) {
            sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        } else {
            // Any other id is matched against the presets: the 150 button animates the slider to
            // 150 and sends 150 to the service.
            for (int i = 0; i < PRESETS.length; i++) {
                if (id == PRESET_IDS[i]) {
                    seekbar.setProgressAnimated(PRESETS[i], true);
                    setLevel(PRESETS[i]);
                }
            }
        }
    }

    /**
     * Sends the level only when a service runs, then redraws from VolumeState. With no service the
     * views keep showing the saved level.
     */
    private void setLevel(int level) {
        VbService service = VbService.getInstance();
        if (service != null) service.setBoostLevel(level);
        updateState();
    }

    /** The switch and the matching preset light up only while the boost is on. */
    private void updateState() {
        // With the boost on at level 100, the 100 preset lights; at 120 no preset does. With the
        // boost off, neither the switch nor any preset is selected and the slider is disabled.
        boolean enabled = VolumeState.isEnabled();
        int level = VolumeState.getLevel();
        switchButton.setSelected(enabled);
        seekbar.setEnabled(enabled);
        for (int i = 0; i < PRESETS.length; i++) {
            presetButtons[i].setSelected(enabled && level == PRESETS[i]);
        }
    }

    private void sendMediaKey(int keyCode) {
        AudioManager audioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
        // A down followed by an up makes one full press for whichever app handles media keys.
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        // Playing shows the theme's pause icon; otherwise the theme's play icon is shown.
        ivPlay.setImageResource(playing ? theme.pauseOn : theme.playOff);
    }

    /** Without the record-audio permission, asks for it once and shows only the decay. */
    private void startSpectrum() {
        boolean granted = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        // The cast requires the host activity to be MainActivity. The spectrum still starts and is
        // told whether audio may be captured.
        if (!granted) ((MainActivity) requireActivity()).showPendingPrompt();
        visualizer.startVisualizing(sessionId, granted);
    }

    public void applyTheme(NotificationTheme theme) {
        this.theme = theme;
        if (seekbar == null) return;
        Context context = requireContext();
        volumeBottom.setTheme(theme);
        seekbar.setTheme(theme);
        switchButton.setTheme(theme);
        for (LevelButton button : presetButtons) {
            button.setTheme(theme);
        }
        visualizer.setColor(ContextCompat.getColor(context, theme.colorVisualizer));
        musicLayout.setBackgroundResource(theme.musicBackground);
        tvName.setTextColor(ContextCompat.getColor(context, theme.colorTitle));
        tvArtist.setTextColor(ContextCompat.getColor(context, theme.colorSubtitle));
        ivPrev.setImageResource(theme.prevButton);
        ivNext.setImageResource(theme.nextButton);
        // Redraws the play button from the kept play state with the new theme's icons.
        setPlaying(playing);
    }
}
