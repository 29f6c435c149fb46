package app.ads

/** Outcome of the consent step before ads. */
interface ConsentCallback {
    fun onSuccess()

    fun onFailure(message: String)
}
