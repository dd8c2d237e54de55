package chat.ailingo.nativeapp.ui.screens.dashboard

/**
 * Awards the quest bonus XP on the server. Failures are ignored.
 */
internal suspend fun awardQuestBonus() {
    try {
        // A failed award is not retried, and callers never see an error.
        chat.ailingo.nativeapp.ServiceLocator.coreRepository
            .awardXp("quest_bonus")
    } catch (_: Exception) {
        // Non-critical: bonus awarding failure
    }
}
