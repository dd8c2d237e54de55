/*
 * Describes one card and its review counters, with snake_case JSON keys mapped by SerializedName.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * pinyin and english have no defaults, so every constructor call must pass them, even as null.
 */
data class VaultCard(
    val id: String = "",
    val chinese: String = "",
    val pinyin: String?,
    val english: String?,
    @SerializedName("last_seen_days") val lastSeenDays: Int = 0,
    @SerializedName("interval_days") val intervalDays: Float = 0f,
    @SerializedName("correct_count") val correctCount: Int = 0
)
