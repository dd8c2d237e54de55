/*
 * One user activity record: action type, XP earned and timestamp.
 */
package chat.ailingo.nativeapp.data.api

data class AdminActivityEntry(
    val id: String = "",
    val action_type: String = "",
    val xp_earned: Int = 0,
    val created_at: String? = null,
)
