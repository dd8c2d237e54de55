/*
 * Admin user list body, with an empty list when "users" is absent.
 */
package chat.ailingo.nativeapp.data.api

data class AdminUsersResponse(
    val users: List<AdminUser> = emptyList(),
)
