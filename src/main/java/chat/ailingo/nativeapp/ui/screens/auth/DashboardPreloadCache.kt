/*
 * Shared, untyped nullable slots that readers must cast; @Volatile makes each write visible across
 * threads.
 */
package chat.ailingo.nativeapp.ui.screens.auth

/**
 * Holds preloaded dashboard data.
 */
object DashboardPreloadCache {
    @Volatile var dashboard: Any? = null
    @Volatile var dailyContent: Any? = null
    @Volatile var quests: Any? = null
    @Volatile var xpStats: Any? = null
    @Volatile var coachMessage: Any? = null
}
