// STAND-IN for the Google sign-in service. The real app asks the sign-in service (androidx.credentials
// with the Google ID option, set up with the server's client ID) for the ID token of the Google
// account the user picks. No such service exists on this host, so this plain stand-in answers in
// its place: the "ID token" it gives is the picked account's e-mail address itself, and the
// stand-in backend's auth/google-login finds or makes the account for that e-mail. It makes no key
// and signs nothing.
package chat.ailingo.nativeapp.ui.screens.auth

import chat.ailingo.nativeapp.data.api.ApiClient

object GoogleSignInStandIn {
    /** The Google account on this device when the user has typed no e-mail to pick another. */
    const val DEVICE_ACCOUNT = "google.user@example.com"

    /**
     * Gets the server's client ID (as the real request needs it), then returns the ID token for
     * [accountEmail], or for [DEVICE_ACCOUNT] when it is blank.
     */
    suspend fun requestIdToken(accountEmail: String): String {
        val resp = ApiClient.authApi.googleClientId()
        val clientId = if (resp.isSuccessful) resp.body()?.clientId else null
        if (clientId.isNullOrBlank()) throw Exception("Google sign-in is not available")
        return accountEmail.trim().ifBlank { DEVICE_ACCOUNT }
    }
}
