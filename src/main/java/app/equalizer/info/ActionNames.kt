package app.equalizer.info

import android.content.Context

/**
 * The app's own broadcast actions, each prefixed with the app's package name.
 */
object ActionNames {
    @JvmStatic
    fun musicAction(context: Context): String = context.packageName + ".MUSIC_INFO"

    @JvmStatic
    fun songInfoAction(context: Context): String = context.packageName + ".SONG_INFO"

    @JvmStatic
    fun playStateAction(context: Context): String = context.packageName + ".PLAY_STATE"

    @JvmStatic
    fun resetInfoAction(context: Context): String = context.packageName + ".RESET_INFO"
}
