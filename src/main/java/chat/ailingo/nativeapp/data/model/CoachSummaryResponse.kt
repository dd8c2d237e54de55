/*
 * The top-level coach summary payload, which nests CoachStats and lists of insights, weak words
 * and next steps.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so callers must handle a partial or empty reply.
 */
data class CoachSummaryResponse(
    val greeting: String? = null,
    val headline: String? = null,
    val insights: List<CoachInsight>? = null,
    val stats: CoachStats? = null,

    @SerializedName("coach_message") 
    val coachMessage: String? = null,
    @SerializedName("weakest_words") 
    val weakestWords: List<CoachWeakWord>? = null,
    @SerializedName("next_steps") 
    val nextSteps: List<CoachNextStep>? = null
)
