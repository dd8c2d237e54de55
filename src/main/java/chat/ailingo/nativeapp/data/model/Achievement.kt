/*
 * Describes one achievement decoded from JSON, including whether it is unlocked, when, and its
 * progress value.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class Achievement(
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val emoji: String? = null,
    val unlocked: Boolean = false,
    @SerializedName("unlocked_at") val unlockedAt: String? = null,
    val progress: Float = 0f,
)
