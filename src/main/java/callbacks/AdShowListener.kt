package callbacks

/** Told when a full-screen ad (interstitial or promotion) shows and closes. */
interface AdShowListener {
    fun onAdShowedFullScreenContent()

    fun onAdDismissedFullScreenContent()
}
