/*
 * Word counts for one HSK level: total, known, and pct as a Float.
 */
package chat.ailingo.nativeapp.data.model

data class HskLevelProgress(
    val total: Int = 0,
    val known: Int = 0,
    val pct: Float = 0f
)
