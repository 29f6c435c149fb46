package app.equalizer.info

/**
 * Keeps the package of the player whose song info was shown last ("" when none).
 */
class PlayerStore private constructor() {
    private var playerPackage: String? = ""

    fun getPlayerPackage(): String? = playerPackage

    fun setPlayerPackage(packageName: String?) {
        playerPackage = packageName
    }

    companion object {
        private val instance = PlayerStore()

        @JvmStatic
        fun getInstance(): PlayerStore = instance
    }
}
