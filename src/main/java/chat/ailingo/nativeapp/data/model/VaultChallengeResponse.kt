/*
 * Wraps a challenge made of VaultCard entries, with optional text fields, a badge name and a
 * reward multiplier.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * cards may be null rather than empty, so callers must handle both.
 */
data class VaultChallengeResponse(
    @SerializedName("challenge_title") val challengeTitle: String? = null,
    @SerializedName("flavor_text") val flavorText: String? = null,
    val cards: List<VaultCard>? = null,
    @SerializedName("xp_multiplier") val xpMultiplier: Float = 1.0f,
    @SerializedName("badge_name") val badgeName: String? = null
)
