/*
 * Learner profile payload where every property is nullable and defaults to null; under Gson's
 * default settings null fields are omitted, so only the fields that were set are sent.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class LearnerPersonaRequest(
    @SerializedName("native_language") val nativeLanguage: String? = null,
    val goal: String? = null,
    val proficiency: String? = null,
    @SerializedName("preferred_difficulty") val preferredDifficulty: String? = null,
    val interests: String? = null,
    @SerializedName("weekly_goal_minutes") val weeklyGoalMinutes: Int? = null,
    @SerializedName("learning_style") val learningStyle: String? = null,
    val notes: String? = null,
)
