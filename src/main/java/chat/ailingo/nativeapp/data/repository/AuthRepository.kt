/*
 * Turns AuthApi calls into Result values. runCatching catches network exceptions, and it also
 * catches the Exception each method throws on a non-2xx status, whose message comes from
 * errorMessage. Successful logins go through saveSession into TokenManager, which ApiClient then
 * reads for its Bearer header. onboardingDone also stores its flag on the device. When
 * tokenManager is null, every call still runs but nothing is stored on the device.
 */
package chat.ailingo.nativeapp.data.repository

import chat.ailingo.nativeapp.data.api.ApiClient
import chat.ailingo.nativeapp.data.api.AuthApi
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.model.GoogleLoginRequest
import chat.ailingo.nativeapp.data.model.IntroSeenRequest
import chat.ailingo.nativeapp.data.model.LoginRequest
import chat.ailingo.nativeapp.data.model.OnboardingDoneRequest
import chat.ailingo.nativeapp.data.model.RegisterRequest
import chat.ailingo.nativeapp.data.model.RegisterResponse
import chat.ailingo.nativeapp.data.model.StatusMessage
import chat.ailingo.nativeapp.data.model.TokenResponse
import chat.ailingo.nativeapp.data.model.UserMeResponse
import retrofit2.Response

/**
 * Account calls, each wrapped in a Result; a non-2xx answer fails with the server's "detail"
 * message. login and googleLogin save the session through TokenManager, logout clears it.
 */
class AuthRepository(private val authApi: AuthApi, private val tokenManager: TokenManager?) {

    suspend fun login(email: String, password: String): Result<TokenResponse> = runCatching {
        val resp = authApi.login(LoginRequest(email, password))
        // A non-2xx reply becomes a failure carrying the server's text. For example, a 401 with
        // {"detail":"Wrong password"} fails with the message "Wrong password".
        if (!resp.isSuccessful) throw Exception(errorMessage(resp))
        (resp.body() ?: throw Exception("Login failed")).also { saveSession(it) }
    }

    /**
     * Same flow as login, but it sends the Google ID token together with the install source and
     * the device ID.
     */
    suspend fun googleLogin(idToken: String, isPlayStore: Boolean, deviceId: String): Result<TokenResponse> = runCatching {
        val resp = authApi.googleLogin(GoogleLoginRequest(idToken, isPlayStoreInstall = isPlayStore, androidId = deviceId))
        if (!resp.isSuccessful) throw Exception(errorMessage(resp))
        (resp.body() ?: throw Exception("Google sign-in failed")).also { saveSession(it) }
    }

    suspend fun register(
        email: String,
        password: String,
        displayName: String,
        isPlayStore: Boolean,
        androidId: String
    ): Result<RegisterResponse> = runCatching {
        val resp = authApi.register(RegisterRequest(email, password, displayName, isPlayStore, androidId))
        if (!resp.isSuccessful) throw Exception(errorMessage(resp))
        // Registration stores no session, so the user still has to log in afterwards.
        resp.body() ?: throw Exception("Registration failed")
    }

    suspend fun me(): Result<UserMeResponse> = runCatching {
        val resp = authApi.me()
        if (!resp.isSuccessful) throw Exception(errorMessage(resp))
        resp.body() ?: throw Exception("Failed")
    }

    suspend fun resendVerification(): Result<StatusMessage> = runCatching {
        val resp = authApi.resendVerification()
        if (!resp.isSuccessful) throw Exception(errorMessage(resp))
        // An empty 2xx body still counts as success and is reported as status "ok".
        resp.body() ?: StatusMessage(status = "ok")
    }

    suspend fun onboardingDone(level: String, goal: String): Result<StatusMessage> = runCatching {
        val resp = authApi.onboardingDone(OnboardingDoneRequest(proficiency = level, goal = goal))
        if (!resp.isSuccessful) throw Exception(errorMessage(resp))
        // The flag is stored on the device only after the server has accepted the call.
        tokenManager?.saveOnboardingDone()
        resp.body() ?: StatusMessage(status = "ok")
    }

    suspend fun introSeen(key: String): Result<StatusMessage> = runCatching {
        val resp = authApi.introSeen(IntroSeenRequest(key))
        if (!resp.isSuccessful) throw Exception(errorMessage(resp))
        resp.body() ?: StatusMessage(status = "ok")
    }

    /** There is no logout endpoint: the stored session is forgotten. */
    suspend fun logout() {
        // Only the stored session is dropped; the server is not contacted.
        tokenManager?.clear()
    }

    private suspend fun saveSession(session: TokenResponse) {
        tokenManager?.saveAuthData(session.accessToken, session.userId, session.email, session.plan, session.isAdmin, session.displayName)
        // The onboarding flag is saved only when the server reports it done; a false value leaves
        // any flag stored earlier unchanged.
        if (session.onboardingDone) tokenManager?.saveOnboardingDone()
    }

    private fun errorMessage(resp: Response<*>): String {
        val body = resp.errorBody()?.string()
        // Falls back from the JSON "detail" to the raw body, then to the status code; a 502 with a
        // blank body gives "HTTP 502". The error body is read only once here.
        return ApiClient.detailOf(body) ?: body?.ifBlank { null } ?: "HTTP ${resp.code()}"
    }
}
