/*
 * Response wrapper holding a list of Achievement entries, which may be null.
 */
package chat.ailingo.nativeapp.data.model

data class RecentAchievementsResponse(
    val achievements: List<Achievement>? = null
)
