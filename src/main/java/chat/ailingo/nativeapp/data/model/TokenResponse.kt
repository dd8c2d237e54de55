/*
 * Holds the sign-in result: access token, user identity, plan and account flags, read from
 * snake_case JSON keys.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Strings default to null and the three flags to false when those arguments are omitted.
 */
data class TokenResponse(
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("token_type") val tokenType: String? = null,
    @SerializedName("user_id") val userId: String? = null,
    val email: String? = null,
    val plan: String? = null,
    @SerializedName("is_admin") val isAdmin: Boolean = false,
    @SerializedName("email_verified") val emailVerified: Boolean = false,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("onboarding_done") val onboardingDone: Boolean = false,
)
