package app.equalizer.info

/**
 * Whether the app's audio effect is open; BaseEffectService sets it as it opens and closes the
 * effect.
 */
class EqConfig private constructor() {
    private var enabled = false

    fun isEnabled(): Boolean = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    companion object {
        private val instance = EqConfig()

        @JvmStatic
        fun getInstance(): EqConfig = instance
    }
}
