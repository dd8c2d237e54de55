/*
 * Models one XP activity entry, with Gson mapping its snake_case JSON keys onto the camelCase
 * properties.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so xpEarned is 0 and the text fields are null unless they are set.
 */
data class XpActivityItem(
    val id: String? = null,
    @SerializedName("action_type")
    val actionType: String? = null,
    @SerializedName("xp_earned")
    val xpEarned: Int = 0,
    @SerializedName("created_at")
    val createdAt: String? = null,
    val label: String? = null
)
