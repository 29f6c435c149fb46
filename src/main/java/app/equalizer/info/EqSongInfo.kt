/*
 * Tracks whether music is playing and which song is current, and passes both on to the rest of the
 * app. startListening launches a coroutine that polls AudioManager every 600 ms and broadcasts
 * play-state edges. dataReceiver turns music-info intents into what-0 messages, which
 * messageHandler delivers 100 ms later to dispatchMessage. dispatchMessage updates songName and
 * artist, broadcasts a song-info intent, records the player package in PlayerStore and queues a
 * what-1 message 600 ms later that reports the session id. isReset, resetTask and resetRunnable
 * work together so that info is cleared only after 1600 ms with no dispatch. stop ends polling and
 * removes the pending reset callbacks. The companion helpers read the song-info extras back into
 * labels on the receiving side.
 */
package app.equalizer.info

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import music.MusicInfo
import music.MusicSources
import settings.SettingsUtil

/**
 * c becomes the context field and is also captured directly by resetRunnable.
 */
class EqSongInfo(c: Context?, settings: SettingsUtil?) {
    private var audioManager: AudioManager? = null

    private var context: Context? = null
    /**
     * Holds the last observed isMusicActive value; checkMusic acts only when a new reading differs
     * from it.
     */
    private var playing: Boolean = false
    /**
     * Gates the poll loop; clearing it lets checkMusic exit after its current delay.
     */
    private var listening: Boolean = false
    private val mainHandler: Handler = Handler(Looper.getMainLooper())


    init {
        context = c
        audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        listening = true
        // Seeds playing with the current state, so the first poll reports no change if nothing
        // changed.
        CoroutineScope(Dispatchers.Main).launch {
            playing = audioManager?.isMusicActive == true
        }
    }




    private val tryRunTask = Runnable {
        CoroutineScope(Dispatchers.Main).launch {
        }
    }


    /**
     * Set only when a non-null MusicInfo arrives, so an empty message keeps the previous package
     * for later checks.
     */
    private var currentPackage: String? = ""
    var songName: String = "unknow"
        private set
    var artist: String = "unknow"
        private set
    /**
     * The tmp fields cache metadata from one fixed player package; dispatchMessage compares
     * against them to decide whether songName shows the cached title or "unknow".
     */
    private var tmpSongName: String = songName
    private var tmpArtist: String = artist
    private var tmpAlbum: String = ""
    /**
     * Handle of the latest polling coroutine; stop cancels it.
     */
    private var job: Job? = null


    private var sessionListener: SessionListener? = null

    fun setSessionListener(listener: SessionListener?) {
        sessionListener = listener
    }

    /**
     * Stop listening Music play state.
     */
            fun stop() {
                // Removes the pending reset callbacks and ends polling; messages already queued on
                // messageHandler are not removed here.
                mainHandler.removeCallbacks(tryRunTask)
                listening = false
                job?.cancel()
                delayHandler.removeCallbacks(resetRunnable)
                resetHandler.removeCallbacks(resetTask)
                PlayerStore.getInstance().setPlayerPackage("")
            }

    private var playStateListener: PlayStateListener? = null

    fun setPlayStateListener(listener: PlayStateListener?) {
        playStateListener = listener
    }

    /**
     * A missing AudioManager just skips the tick, and an isMusicActive call that throws counts as
     * not playing.
     */
    private suspend fun checkMusic() {
        while (listening) {
            delay(600)
            val manager = audioManager ?: continue
            val curPlaying: Boolean =
                try {
                    manager.isMusicActive
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }

            // Acts only on an edge. For example, playing=false with curPlaying=true notifies the
            // listener, schedules resetRunnable in 200 ms and broadcasts isPlaying=true; repeated
            // equal readings do nothing.
            if (curPlaying != playing) {
                if (!curPlaying) {
                    // On a stop edge, onSpecialSource is called before the state field changes.
                    playbackListener?.onSpecialSource()
                }

                playing = curPlaying
                playStateListener?.onPlayStateChanged(playing)
                if (playing) { // Resume playing. Clear song info
                    // A dispatch within the next 200 ms removes this runnable; otherwise
                    // resetSongInfo clears the info, but only if isReset is true.
                    delayHandler.postDelayed(resetRunnable, 200)
                }
                try {
                    context?.let {
                        // setPackage limits the play-state broadcast to this app.
                        val intent = Intent(ActionNames.playStateAction(it))
                                .setPackage(it.packageName)
                                .putExtra("isPlaying", playing)

                        it.sendBroadcast(intent)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    // Forwards received music info to the message handler
    val dataReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Each music-action intent is repackaged as a what-0 message delayed 100 ms, so
        // dispatchMessage runs on the main looper; a missing or unreadable extra still sends a
        // message with null info.
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) return
            try {
                val action = intent.action
                if (ActionNames.musicAction(context) == action) {
                    broadcastPending = true
                    // The class loader must be set before getParcelableExtra so the MusicInfo
                    // parcelable can be unmarshalled.
                    intent.setExtrasClassLoader(MusicInfo::class.java.classLoader)
                    var data: MusicInfo? = null
                    try {
                        data = intent.getParcelableExtra("music")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        val msg: Message = Message.obtain()
                        val bundle = Bundle()
                        bundle.putParcelable("music_info", data)
                        msg.data = bundle
                        msg.what = 0
                        messageHandler.sendMessageDelayed(msg, 100)
                    } catch (e: ClassCastException) {
                        Log.e("TAGF","dataReceiver ClassCastException !")
                        e.printStackTrace()
                        return
                    } catch (e: Exception){
                        Log.e("TAGF","dataReceiver Exception !")
                        e.printStackTrace()
                        return
                    }

                }
                // 均衡器状态改变
                if ("ask.com.kuxun.equalizer.eq.status" == action) {
                    playbackListener?.onStatusChanged()
                }
            } catch (e: ClassCastException) {
                Log.e("TAGF","dataReceiver ClassCastException !")
                e.printStackTrace()
            } catch (e: Exception) {
                Log.e("TAGF","dataReceiver Exception !")
                e.printStackTrace()
            }
        }
    }

    /**
     * what 0 is forwarded to dispatchMessage; what 1 is posted by dispatchMessage and reports the
     * session id after re-checking isMusicActive.
     */
    private val messageHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> this@EqSongInfo.dispatchMessage(msg)
                1 -> {
                    val data = msg.data
                    val musicInfo = data.getParcelable<MusicInfo>("music_info")
                    if (musicInfo != null) {
                        val sessionId = musicInfo.sessionId
                        val isMusicActive = audioManager?.isMusicActive ?: false
                        Logger.log("isMusicActive=${isMusicActive}_sessionId=${sessionId}")
                        // For example, isMusicActive=true with sessionId=0 calls no listener,
                        // while isMusicActive=false with sessionId=0 passes 0 to both listeners.
                        if (isMusicActive && sessionId == 0) { // wait handle
                        } else {
                            playbackListener?.onSessionChanged(sessionId)
                            sessionListener?.onAudioSession(sessionId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the constructor argument c rather than the context field.
     */
    @SuppressLint("StaticFieldLeak")
    private val resetRunnable: Runnable = Runnable { resetSongInfo(c) }

    /**
     * Handles the music action directly, with no delay and no metadata handling. It sends the
     * session id straight to both listeners and calls onSpecialSource under the same brand,
     * version and package condition as dispatchMessage.
     */
    @SuppressLint("StaticFieldLeak")
    private val musicReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) return
            try {
                val action = intent.action
                if (ActionNames.musicAction(context) == action) {
                    val data = intent.getParcelableExtra<MusicInfo>("music")
                    if (data != null) {
                        val packageName = data.packageName
                        if (EqConfig.getInstance().isEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.BRAND == "samsung" && (packageName == "com.samsung.android.app.music.chn" || packageName == "com.google.android.music")) {
                            if (data.isPlaying == true) {
                                playbackListener?.onSpecialSource()
                            }
                        }
                        playbackListener?.onSessionChanged(data.sessionId)
                    }
                    // sessionId is null only when the extra is missing, so sessionListener
                    // receives every id that arrives, including 0.
                    val sessionId = data?.sessionId
                    if (sessionId != null) {
                        sessionListener?.onAudioSession(sessionId)
                    }
                }
                if ("ask.com.kuxun.equalizer.eq.status" == action) {
                    playbackListener?.onStatusChanged()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }



    private var playbackListener: PlaybackListener? = null


    /**
     * True means no dispatch has happened in the last 1600 ms, and resetSongInfo clears info only
     * in this state. It starts true, so a resume detected before any info arrives clears at once.
     */
    private var isReset = true
    private val resetHandler = Handler(Looper.getMainLooper())
    private var broadcastPending = false

    private val resetTask = Runnable { markReset() }

    /**
     * Example: a dispatch at t=0 sets isReset false; a resume at t=1500 posts resetRunnable for
     * t=1700; this runs at t=1600, sets isReset true and removes that runnable, so nothing is
     * cleared.
     */
    private fun markReset() {
        isReset = true
        delayHandler.removeCallbacks(resetRunnable)
    }

    /**
     * Each call launches another polling loop, and job keeps only the newest one.
     */
    fun startListening() {
        listening = true
         job  = CoroutineScope(Dispatchers.Main).launch{
            checkMusic()
        }
    }

    private val delayHandler: Handler = Handler(Looper.getMainLooper())


    private fun dispatchMessage(msg: Message) {
        val data: Bundle = msg.data

        val extra: MusicInfo? = data.getParcelable("music_info")

        if (extra != null) {
            // A null extra leaves currentPackage unchanged, so the checks below use the previous
            // player.
            currentPackage = extra.packageName
        }


        // For this one package, metadata is cached into the tmp fields. Info whose isPlaying is
        // explicitly false stops processing here, while a null isPlaying continues.
        if (extra != null && currentPackage == "com.samsung.android.app.music.chn") {
            if (extra.songName != null) {
                tmpSongName = extra.songName
                Log.v("TAGF","tmpName value = $tmpSongName")
                // The album is cached only when a song name came with it.
                if (extra.album != null) {
                    tmpAlbum = extra.album
                }
            }
            if (extra.artist != null) {
                tmpArtist = extra.artist
            }
            if (extra.isPlaying != null) {
                if (extra.isPlaying != true) return
            }
        }

        var heldBack = false
        // Info with session id 0 from a package MusicSources recognizes is held back. It neither
        // updates the names nor is broadcast, but the reset timer and the what-1 message still
        // run.
        if (extra != null && extra.sessionId == 0) {
            heldBack = MusicSources.isMusicSource(currentPackage)
        }

        if (extra != null && !heldBack) {
            if (extra.songName != null) {
                songName = extra.songName
            }
            if (extra.artist != null) {
                artist = extra.artist
            }

            broadcastPending = true
            // Fresh info cancels a pending resetRunnable, so a resume detected just before does
            // not wipe it.
            delayHandler.removeCallbacks(resetRunnable)
        }

        if (currentPackage == "com.samsung.android.app.music.chn") {
            // Example: artist "A" equals tmpArtist "A" and extra.album equals tmpAlbum, so
            // songName becomes tmpSongName; a null extra or null album makes equals false and
            // gives "unknow". This runs even for held-back info.
            songName = if (artist == tmpArtist && tmpAlbum.equals(extra?.album)) {
                tmpSongName
            } else {
                "unknow"
            }
        }


        // Info from this package is only forwarded while music is actually playing
        if (currentPackage == "com.musixmatch.android.lyrify") {
            Log.e("TAGF","_______________________"+(audioManager?.isMusicActive != true).toString())
            // Returning here also skips the reset timer and the what-1 message.
            if (audioManager?.isMusicActive != true){
                return
            }
        }

        if (context != null && !heldBack) {
            // extractSongInfo reads these keys back; isMusicNull tells it whether any info came.
            val intent = Intent(ActionNames.songInfoAction(context!!))
            intent.setPackage(context!!.packageName)
            intent.putExtra("isMusicNull", extra == null)
            intent.putExtra("name", songName)
            intent.putExtra("artist", artist)
            intent.putExtra("isStatePlayer", extra?.isPlaying)

            intent.putExtra("currentPackageName", currentPackage)

            try {
                context?.sendBroadcast(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }


            Log.v("TAGF","send song info ---> ${songName}_$artist")

            val pkg = currentPackage
            if (pkg != null) {
                val chosen = PlayerStore.getInstance().getPlayerPackage()
                // Example: pkg "" with a stored package "x" keeps "x"; a non-empty pkg replaces
                // it.
                PlayerStore.getInstance().setPlayerPackage(defaultIfEmpty(pkg, chosen))
            }
        }
        isReset = false // Cancel pending reset
        // Restarting the 1600 ms timer means isReset becomes true only after 1600 ms without a
        // dispatch that reaches this point.
        resetHandler.removeCallbacks(resetTask)
        resetHandler.postDelayed(resetTask, 1600)

        // Packages that are no music source only pass while music is playing
        if (!MusicSources.isMusicSource(currentPackage)) if (audioManager?.isMusicActive != true) {
            return
        }

        if (extra != null) {
            val packageName = extra.packageName
            // onSpecialSource fires for the listed packages only when the info reports playing.
            if (EqConfig.getInstance().isEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.BRAND == "samsung" && (packageName == "com.samsung.android.app.music.chn" || packageName == "com.google.android.music")) {
                if (extra.isPlaying == true) {
                    playbackListener?.onSpecialSource()
                }
            }
            // Only recognized music sources get their session id reported, 600 ms later through
            // what 1.
            if (MusicSources.isMusicSource(packageName)) {
                val message: Message = Message.obtain()
                val bundle = Bundle()
                bundle.putParcelable("music_info", extra)
                message.data = bundle
                message.what = 1
                messageHandler.sendMessageDelayed(message, 600)
            }
        }
    }

    /**
     * Does nothing unless isReset is true. Otherwise it clears the names and the stored player
     * package and sends the reset action to this app only.
     */
    private fun resetSongInfo(context: Context?) {
        if (isReset) {
            songName = "unknow"
            artist = "unknow"
            PlayerStore.getInstance().setPlayerPackage("")
            try {
                context?.run {
                    sendBroadcast(
                        Intent(ActionNames.resetInfoAction(this))
                            .setPackage(packageName)
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    interface SessionListener {
        fun onAudioSession(sessionId: Int)
    }


    /**
     * onSpecialSource comes from stop edges in checkMusic and from the listed packages while
     * playing; onStatusChanged comes from the eq-status action.
     */
    interface PlaybackListener {
        fun onSessionChanged(audioSession: Int)

        fun onStatusChanged()

        fun onSpecialSource()
    }

    interface PlayStateListener{
        fun onPlayStateChanged(playing : Boolean)
    }


    companion object {
        fun isPlaying(songInfo: Array<String?>): Boolean {
            // Index 2 is the play state extractSongInfo sets to "1" when the player reported playing.
            // The array needs at least three elements.
            return "1" == songInfo[2]
        }


        /**
         * Only the exact empty string falls back; a blank string such as " " is returned as is.
         */
        fun defaultIfEmpty(value: String, fallback: String?): String? {
            return if (value != "") value else fallback
        }

        // Writes the received song info into the labels and returns it as an array

        fun extractSongInfo(
            intent: Intent,
            tvName: TextView?,
            tvArtist: TextView?
        ): Array<String?> {
            val list = arrayOfNulls<String>(3) //0. current package 1. if music info was sent 2. current playing state
            list[0] = ""
            list[1] = "0"
            list[2] = "0"

            // With no extras the defaults stand: ["", "0", "0"].
            val bundle = intent.extras
            if (bundle != null) {
                list[0] = bundle.getString("currentPackageName") ?: ""

                // A missing isMusicNull reads as false, so such an intent is treated as carrying
                // info.
                if (!bundle.getBoolean("isMusicNull")) {
                    val name = bundle.getString("name")
                    val artist = bundle.getString("artist")
                    list[2] =
                        "1".takeIf { bundle.getBoolean("isStatePlayer", false) }
                            ?: "0"

                    if (tvName != null) {
                        // A null name keeps the label's existing text and falls back to "unknow"
                        // only when the label is empty.
                        if (name != null) {
                            tvName.text = name
                        } else if (tvName.text == null || tvName.text.toString().length == 0) {
                            tvName.text = "unknow"
                        }
                    }
                    if (tvArtist != null) {
                        if (artist != null) {
                            tvArtist.text = artist
                        } else if (tvArtist.text == null || tvArtist.text.toString().length == 0) {
                            tvArtist.text = "unknow"
                        }
                    }
                    // Marks that info was applied, even when both name and artist were null.
                    list[1] = "1"
                }
            }
            return list
        }

        fun resetLabels(tvName: TextView?, tvArtist: TextView?) {
            tvName?.text = "unknow"
            tvArtist?.text = "unknow"
        }
    }
}
