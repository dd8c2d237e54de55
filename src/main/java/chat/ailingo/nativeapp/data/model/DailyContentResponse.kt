/*
 * Holds one day's content payload, with @SerializedName mapping each snake_case JSON key onto a
 * camelCase property.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * tone_drill is kept as an untyped map. Every property has a default, so keys missing from the
 * JSON leave null or 0.
 */
data class DailyContentResponse(
    @SerializedName("word_of_day") val wordOfDay: WordOfDay? = null,
    @SerializedName("short_story") val shortStory: ShortStory? = null,
    @SerializedName("speaking_challenge") val speakingChallenge: SpeakingChallenge? = null,
    @SerializedName("tone_drill") val toneDrill: Map<String, Any>? = null,
    @SerializedName("streak") val streak: Int = 0,
    @SerializedName("xp_today") val xpToday: Int = 0
)
