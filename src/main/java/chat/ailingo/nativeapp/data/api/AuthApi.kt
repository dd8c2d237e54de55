/*
 * Declares the Retrofit endpoints for sign-in, registration, password flows and onboarding
 * progress, each a suspend call returning a Response wrapper. Because a Response is returned
 * rather than the bare model, HTTP error statuses do not throw: callers check isSuccessful and
 * read body(), which is null on failure. Transport errors still throw.
 */
package chat.ailingo.nativeapp.data.api

import chat.ailingo.nativeapp.data.model.ChangePasswordRequest
import chat.ailingo.nativeapp.data.model.ForgotPasswordRequest
import chat.ailingo.nativeapp.data.model.GoogleClientIdResponse
import chat.ailingo.nativeapp.data.model.GoogleLoginRequest
import chat.ailingo.nativeapp.data.model.IntroSeenRequest
import chat.ailingo.nativeapp.data.model.LoginRequest
import chat.ailingo.nativeapp.data.model.OnboardingDoneRequest
import chat.ailingo.nativeapp.data.model.OnboardingStatusResponse
import chat.ailingo.nativeapp.data.model.RegisterRequest
import chat.ailingo.nativeapp.data.model.RegisterResponse
import chat.ailingo.nativeapp.data.model.ResetPasswordRequest
import chat.ailingo.nativeapp.data.model.StatusMessage
import chat.ailingo.nativeapp.data.model.TokenResponse
import chat.ailingo.nativeapp.data.model.UserMeResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AuthApi {
    /**
     * Password login and Google login both yield the same TokenResponse, so one token-handling
     * path can serve either sign-in route.
     */
    @POST("api/v1/auth/login")
    suspend fun login(@Body request: LoginRequest): Response<TokenResponse>

    @POST("api/v1/auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<RegisterResponse>

    @POST("api/v1/auth/google-login")
    suspend fun googleLogin(@Body request: GoogleLoginRequest): Response<TokenResponse>

    /**
     * Takes no arguments, so nothing in the call itself names the user; the same holds for
     * onboardingStatus, pinyinTestPassed and resendVerification.
     */
    @GET("api/v1/auth/me")
    suspend fun me(): Response<UserMeResponse>

    @POST("api/v1/auth/onboarding-done")
    suspend fun onboardingDone(@Body request: OnboardingDoneRequest): Response<StatusMessage>

    @POST("api/v1/auth/forgot-password")
    suspend fun forgotPassword(@Body request: ForgotPasswordRequest): Response<StatusMessage>

    @POST("api/v1/auth/reset-password")
    suspend fun resetPassword(@Body request: ResetPasswordRequest): Response<StatusMessage>

    @GET("api/v1/auth/google-client-id")
    suspend fun googleClientId(): Response<GoogleClientIdResponse>

    @POST("api/v1/auth/change-password")
    suspend fun changePassword(@Body request: ChangePasswordRequest): Response<StatusMessage>

    @POST("api/v1/auth/intro-seen")
    suspend fun introSeen(@Body request: IntroSeenRequest): Response<StatusMessage>

    @GET("api/v1/auth/onboarding-status")
    suspend fun onboardingStatus(): Response<OnboardingStatusResponse>

    /**
     * A POST with no body, so the path alone tells the server which event is being recorded.
     */
    @POST("api/v1/auth/pinyin-test-passed")
    suspend fun pinyinTestPassed(): Response<StatusMessage>

    /**
     * Each tour step comes back as a plain string map, so callers must look keys up by name and
     * treat a missing key as null.
     */
    @GET("api/v1/auth/onboarding/tour")
    suspend fun onboardingTour(): Response<List<Map<String, String>>>

    @POST("api/v1/auth/resend-verification")
    suspend fun resendVerification(): Response<StatusMessage>
}
