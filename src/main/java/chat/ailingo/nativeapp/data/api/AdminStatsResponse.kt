/*
 * Admin dashboard totals for users and completed lessons, each defaulting to zero.
 */
package chat.ailingo.nativeapp.data.api

data class AdminStatsResponse(
    val total_users: Int = 0,
    val verified_users: Int = 0,
    val admin_users: Int = 0,
    val total_lessons_completed: Int = 0,
)
