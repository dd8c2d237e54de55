package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/** Campuri optionale: limba, nivel, obiectiv. */
data class OnboardingDoneRequest(
    @SerializedName("native_language") val nativeLanguage: String? = null,
    val proficiency: String? = null,
    val goal: String? = null,
)
