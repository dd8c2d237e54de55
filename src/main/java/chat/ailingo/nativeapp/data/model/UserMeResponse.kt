/*
 * Describes a user account: nullable identity and plan fields, boolean progress and permission
 * flags, and a list of intros seen.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Flags default to false and introsSeen to an empty list, and JSON keys map from snake_case
 * through SerializedName.
 */
data class UserMeResponse(
    @SerializedName("user_id") val userId: String? = null,
    val email: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    val plan: String? = null,
    @SerializedName("is_admin") val isAdmin: Boolean = false,
    @SerializedName("email_verified") val emailVerified: Boolean = false,
    @SerializedName("onboarding_done") val onboardingDone: Boolean = false,
    @SerializedName("pinyin_test_passed") val pinyinTestPassed: Boolean = false,
    @SerializedName("guided_intro_completed") val guidedIntroCompleted: Boolean = false,
    @SerializedName("intros_seen") val introsSeen: List<String> = emptyList(),
)
