/*
 * An account record as admins see it, with flags, plan and nested stats.
 */
package chat.ailingo.nativeapp.data.api

/**
 * Defaults: active, free plan, unverified, non-admin.
 */
data class AdminUser(
    val user_id: String = "",
    val email: String = "",
    val display_name: String = "",
    val email_verified: Boolean = false,
    val is_admin: Boolean = false,
    val is_active: Boolean = true,
    val pinyin_test_passed: Boolean = false,
    val plan: String = "free",
    val created_at: String? = null,
    val stats: AdminUserStats = AdminUserStats(),
)
