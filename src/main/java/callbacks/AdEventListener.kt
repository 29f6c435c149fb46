package callbacks

/** Events of a full-screen ad being shown. */
interface AdEventListener {
    fun onError(message: String) {}

    fun onAdShowedFullScreenContent()

    fun onAdDismissedFullScreenContent()
}
