/*
 * Gson reply that reports whether onboarding is done, read from the JSON key onboarding_done.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class OnboardingStatusResponse(
    @SerializedName("onboarding_done") val onboardingDone: Boolean,
)
