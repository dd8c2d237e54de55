/*
 * Awards XP for a finished chunk quiz through the shared core repository.
 */
package chat.ailingo.nativeapp.ui.screens.chunks

import chat.ailingo.nativeapp.ServiceLocator

internal suspend fun awardChunkQuizXp() {
    ServiceLocator.coreRepository.awardXp("chunk_quiz")
}
