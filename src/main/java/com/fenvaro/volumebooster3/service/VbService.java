/*
 * Keeps a loudness-boost effect running as a background service. On creation it shows a
 * notification, starts session tracking, creates the effect, plays a silent tone, tracks song info
 * and audio sessions, registers for control broadcasts and restores the saved level. Level changes
 * from broadcasts, start intents or callers are clamped to 0..200 and persisted, then applied as a
 * gain of level × 50. Enabling and disabling go through openSlaveAudioEffect with a fixed slave
 * id; onSlaveEffectOpened applies the result when called with that id. Notification and widget
 * redraws are debounced by 300 ms on a main-looper handler. The static instance exists only
 * between onCreate and onDestroy.
 */
package com.fenvaro.volumebooster3.service;

import app.equalizer.info.EqSongInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.fenvaro.volumebooster3.widget.Widget1x1;
import com.fenvaro.volumebooster3.widget.Widget2x1;

import e4.MasterMessage;

import java.lang.ref.WeakReference;

import k5.SessionManager;

import prefs.PrefsHelper;

import o5.AdReleaser;

import v3.LoudnessEffect;

import volume.booster.R;

import music.MusicSources;

import app.theme.VolumeNotification;

import z3.BaseEffectService;

public class VbService extends BaseEffectService {
    private static VbService instance;
    private VolumeNotification notification;
    /**
     * Runs off the main thread because playWarmupTone sleeps 200 ms.
     */
    private void startToneThread() {
        new Thread(VbService.this::playWarmupTone).start();
    }
    private MediaPlayer mediaPlayer;
    private MusicSources receiverRegistry;
    private SessionManager sessionManager;
    /**
     * songInfo must already exist here; onCreate creates it before calling this method.
     */
    private void registerActionReceiver() {
        receiverRegistry = new MusicSources();
        receiverRegistry.register(VbService.this, songInfo.getDataReceiver());
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(ACTION_SERVICE_NOTIFICATION_CLOSE);
        actionFilter.addAction(ACTION_NOTIFY_LEVEL);
        actionFilter.addAction(ACTION_NOTIFY_REDUCE_VOL);
        actionFilter.addAction(ACTION_NOTIFY_ADD_VOL);
        actionFilter.addAction(ACTION_NOTIFY_SWITCH);
        actionFilter.addAction(ACTION_DESTROY);
        // Android 13 and above require an explicit export flag when registering a receiver at
        // runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            VbService.this.registerReceiver(actionReceiver, actionFilter, Context.RECEIVER_EXPORTED);
        else
            VbService.this.registerReceiver(actionReceiver, actionFilter);
    }
    private LoudnessEffect loudnessEffect;
    private EqSongInfo songInfo;
    /**
     * Close turns the effect off, stops the service and tells the main screen to exit. Level sets
     * an absolute value. Reduce and add step by 10 from the current level. Switch toggles the
     * effect.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SERVICE_NOTIFICATION_CLOSE.equals(action)) {
                closeAudioEffect();
                VbService.this.stopSelf();
                VbService.this.sendBroadcast(new Intent(ACTION_MAIN_EXIT));
            } else if (ACTION_NOTIFY_LEVEL.equals(action)) {
                // A missing extra yields 0, which clamps to 0.
                int level = intent.getIntExtra("level", 0);
                applyBoostLevel(level);
            } else if (ACTION_NOTIFY_REDUCE_VOL.equals(action)) {
                // For example, at level 5 this asks for -5, which applyBoostLevel clamps to 0.
                applyBoostLevel(boostLevel - 10);
            } else if (ACTION_NOTIFY_ADD_VOL.equals(action)) {
                applyBoostLevel(boostLevel + 10);
            } else if (ACTION_NOTIFY_SWITCH.equals(action)) {
                setEffectEnabled(!isLoudnessEnabled());
            } else if (ACTION_DESTROY.equals(action)) {
                // A destroy broadcast from this same package is ignored; one from another package
                // re-applies the current enabled state.
                if (!TextUtils.equals(intent.getStringExtra("packageName"), context.getPackageName())) {
                    setEffectEnabled(isLoudnessEnabled());
                }
            }
        }
    };
    public static final String UPDATE_VOL_PROGRESS = "volume.booster.UPDATE_UI_VOLUME_PROGRESS";
    public static final String ACTION_MAIN_EXIT = "volume.booster.MAIN_EXIT_ACTION";
    public static final String ACTION_SERVICE_NOTIFICATION_CLOSE = "volume.booster.NOTIFY_CLOSE_ACTION";
    public static final String ACTION_NOTIFY_LEVEL = "volume.booster.NOTIFY_LEVEL_ACTION";
    public static final String ACTION_NOTIFY_REDUCE_VOL = "volume.booster.NOTIFY_REDUCE_VOL_ACTION";
    public static final String ACTION_NOTIFY_ADD_VOL = "volume.booster.NOTIFY_ADD_VOL_ACTION";
    public static final String ACTION_NOTIFY_SWITCH = "volume.booster.NOTIFY_SWITCH_ACTION";
    public static final String ACTION_WIDGET_SERVICE = "volume.booster.WIDGET_START_SERVICE";
    private static final String KEY_BOOST_LEVEL = "boost_level";
    private static final int DEFAULT_LEVEL = 30;
    private int boostLevel;
    private int audioSessionId;
    private void restoreBoostLevel() {
        // Falls back to 30 when nothing is saved. The effect is then switched on at every service
        // creation, whatever its earlier state.
        boostLevel = (Integer) PrefsHelper.get(this, KEY_BOOST_LEVEL, DEFAULT_LEVEL);
        setEffectEnabled(true);
    }
    /**
     * Returns null before onCreate and after onDestroy.
     */
    public static VbService getInstance() { return instance; }
    private ServiceHandler uiHandler;
    /**
     * Bound to the main looper, so tasks posted from any thread run on the UI thread.
     */
    private static class ServiceHandler extends Handler {
        private WeakReference<VbService> serviceRef;
        public ServiceHandler(VbService service) {
            super(Looper.getMainLooper());
            this.serviceRef = new WeakReference<>(service);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
    /**
     * Passed to openSlaveAudioEffect and matched in onSlaveEffectOpened to pick out this service's
     * effect.
     */
    private static final int SLAVE_ID = 99;
    private void playWarmupTone() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // 如果有音频播放 不再播放提示音
            if (audioManager == null || !audioManager.isMusicActive()) {
                mediaPlayer = MediaPlayer.create(VbService.this, R.raw.tone);
                //音量调到0
                mediaPlayer.setVolume(0.0f, 0.0f);
                mediaPlayer.start();
                //等待提示音播放完成
                Thread.sleep(200);
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The task is kept in a field so that removeCallbacks can cancel a pending post of the same
     * Runnable before a new one is posted.
     */
    private Runnable notificationUpdateTask = () -> updateNotification();
    private void updateNotification() {
        if (notification != null) notification.update();
    }
    private Runnable widgetUpdateTask = this::updateWidgets;
    private void updateWidgets() {
        Widget1x1.getInstance().update(this);
        Widget2x1.getInstance().update(this);
    }
    private Runnable loudnessUpdateTask = this::updateLoudness;
    private void updateLoudness() {
        if (loudnessEffect != null) {
            // Uses the latest session id stored by the session listener in onCreate.
            loudnessEffect.updateSession(audioSessionId, isLoudnessEnabled());
        }
    }
    private void notifyMusicInfoChanged() {
        songInfo.startListening();
        sendBroadcast(new Intent("volume.booster.UPDATE_MUSIC_INFO"));
    }
    /**
     * Returns "unknow" until songInfo is created.
     */
    public String getArtist() {
        if (songInfo != null) {
            return songInfo.getArtist();
        } else {
            return "unknow";
        }
    }
    public String getSongName() {
        if (songInfo != null) {
            return songInfo.getSongName();
        } else {
            return "unknow";
        }
    }
    public boolean isLoudnessEnabled() {
        return loudnessEffect != null && loudnessEffect.isEnabled();
    }
    public int getBoostLevel() { return boostLevel; }
    /**
     * If the effect was released or disabled, it is reopened through the slave path, which sets
     * the gain from boostLevel. Otherwise the gain is level × 50, for example 30 → 1500 or 200 →
     * 10000.
     */
    public void applyLoudnessGain(int level) {
        if (loudnessEffect != null) {
            if (loudnessEffect.isReleased() || !loudnessEffect.isEnabled()) {
                setEffectEnabled(true);
            } else {
                loudnessEffect.setGain(level * 50);
            }
        }
    }
    public void setEffectEnabled(boolean enable) {
        openSlaveAudioEffect(enable, SLAVE_ID);
    }
    public void applyLoudnessEnabled(boolean enable) {
        Log.d("xxx", "setLoudnessEnableBase: " + enable);
        if (loudnessEffect != null) {
            if (enable) {
                // Reuses the effect's own session id and the stored boost level rather than taking
                // a level as an argument.
                loudnessEffect.setup(true, boostLevel * 50, loudnessEffect.getSessionId());
            } else {
                loudnessEffect.setEnabled(false);
            }
        }
        scheduleRefresh();
        scheduleWidgetUpdate();
        // Sent in both branches so that listeners refresh their on/off display.
        sendBroadcast(new Intent("volume.booster.UPDATE_SWITCH_ACTION"));
    }
    /**
     * Debounce example: three level steps within 300 ms cancel the earlier posts, leaving a single
     * notification update.
     */
    public void scheduleRefresh() {
        if (uiHandler != null) {
            uiHandler.removeCallbacks(notificationUpdateTask);
            uiHandler.postDelayed(notificationUpdateTask, 300);
        }
    }
    public void scheduleWidgetUpdate() {
        if (uiHandler != null) {
            uiHandler.removeCallbacks(widgetUpdateTask);
            uiHandler.postDelayed(widgetUpdateTask, 300);
        }
    }
    private void applyBoostLevel(int level) {
        // Keeps the level within 0..200, for example 210 → 200 and -10 → 0.
        int clampedLevel = Math.min(Math.max(level, 0), 200);
        setBoostLevel(clampedLevel);
        Intent intent = new Intent(UPDATE_VOL_PROGRESS);
        intent.putExtra("progress", clampedLevel);
        sendBroadcast(intent);
    }
    /**
     * Unlike applyBoostLevel, this does not clamp and sends no progress broadcast. It stores and
     * persists the level before applying the gain.
     */
    public void setBoostLevel(int level) {
        this.boostLevel = level;
        PrefsHelper.put(this, KEY_BOOST_LEVEL, boostLevel);
        applyLoudnessGain(level);
        scheduleRefresh();
        scheduleWidgetUpdate();
    }
    @Override
    public IBinder onBind() {
        return new Binder();
    }
    @Override
    public void onSlaveEffectOpened(boolean enabled, int slaveId) {
        Log.d("xxx", "onOpenSlaveAudioEffect: " + enabled + " " + slaveId);
        if (slaveId == SLAVE_ID) {
            applyLoudnessEnabled(enabled);
        }
    }
    @Override
    public void onMasterMessage(MasterMessage masterMsg) {
        Log.d("xxx", "onReceiveMasterMessage: " + masterMsg);
        // Only REFRESH_VB is handled, and only while the effect is on.
        if (masterMsg == MasterMessage.REFRESH_VB) {
            if (isLoudnessEnabled()) {
                setEffectEnabled(true);
            }
        }
    }
    @Override
    public void onEffectRefresh() {
        Log.d("xxx", "onRefreshAudioEffect: ");
        if (isLoudnessEnabled()) {
            setEffectEnabled(true);
        }
    }
    @Override
    public void onSlaveEffectReleased() {
        Log.d("xxx", "onReleaseSlaveAudioEffect: ");
        if (loudnessEffect != null) {
            loudnessEffect.release();
        }
        scheduleRefresh();
        scheduleWidgetUpdate();
        sendBroadcast(new Intent("volume.booster.UPDATE_SWITCH_ACTION"));
    }
    @Override
    public void onOtherEqStop() {
        Log.d("xxx", "otherEqStopService: ");
        // Stops the service and tells the main screen to exit.
        stopSelf();
        sendBroadcast(new Intent(ACTION_MAIN_EXIT));
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 通知栏适配暗黑模式
        int nightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_YES:
                scheduleRefresh();
                break;
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("xxx", "service onCreate: ");
        instance = this;
        notification = new VolumeNotification(this);
        notification.show();
        sessionManager = new SessionManager();
        sessionManager.start();
        loudnessEffect = new LoudnessEffect();
        uiHandler = new ServiceHandler(this);
        startToneThread();
        songInfo = new EqSongInfo(this, null);
        songInfo.setSessionListener(new EqSongInfo.SessionListener() {
            @Override
            public void onAudioSession(int sessionId) {
                // Session changes are debounced by 200 ms before the effect is moved to the new
                // session.
                audioSessionId = sessionId;
                if (uiHandler != null) {
                    uiHandler.removeCallbacks(loudnessUpdateTask);
                    uiHandler.postDelayed(loudnessUpdateTask, 200);
                }
            }
        });
        songInfo.setPlayStateListener(new EqSongInfo.PlayStateListener() {
            @Override
            public void onPlayStateChanged(boolean isPlaying) {
                // Reopens the effect when playback starts while the effect is on.
                if (isPlaying && isLoudnessEnabled()) {
                    setEffectEnabled(true);
                }
            }
        });
        // Delayed 500 ms after creation.
        uiHandler.postDelayed(VbService.this::notifyMusicInfoChanged, 500);
        registerActionReceiver();
        // Must run after uiHandler is created, because enabling leads to scheduleRefresh and
        // scheduleWidgetUpdate, which skip their work while the handler is null.
        restoreBoostLevel();
        attachService(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("xxx", "service onDestroy: ");
        try {
            // These run inside try so that a failure here still lets the cleanup below run. A
            // failure does skip the remaining unregister calls in this block.
            songInfo.stop();
            unregisterReceiver(actionReceiver);
            receiverRegistry.unregister(VbService.this, songInfo.getDataReceiver());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uiHandler != null) {
            // A null token removes every pending task, including debounced refresh, widget and
            // effect updates.
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (notification != null) {
            notification.release();
            notification = null;
        }
        if (loudnessEffect != null) {
            loudnessEffect.release();
        }
        if (sessionManager != null) {
            sessionManager.stop();
        }
        AdReleaser.release(this);
        instance = null;
        // The widgets are redrawn after the instance is cleared, so getInstance returns null while
        // they update.
        Widget1x1.getInstance().update(this);
        Widget2x1.getInstance().update(this);
    }
    // step1: onCreate -> onStartCommand
    // step2: onStartCommand(Every startService)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY, a restart by the system can deliver a null intent, which is skipped
        // here.
        if (intent != null) {
            String action = intent.getAction();
            Log.d("xxx", "onStartCommand: " + action);
            if (ACTION_NOTIFY_REDUCE_VOL.equals(action)) {
                applyBoostLevel(boostLevel - 10);
            } else if (ACTION_NOTIFY_ADD_VOL.equals(action)) {
                applyBoostLevel(boostLevel + 10);
            } else if (ACTION_NOTIFY_SWITCH.equals(action)) {
                setEffectEnabled(!isLoudnessEnabled());
            } else if (ACTION_WIDGET_SERVICE.equals(action)) {
                // A start from a widget always turns the effect on, never off.
                setEffectEnabled(true);
            }
        }
        return START_STICKY;
    }
}
