package chat.ailingo.nativeapp.ui.screens.chunks

import chat.ailingo.nativeapp.ServiceLocator

/**
 * Awards XP under the "chunk_speak" key for a passed speak card.
 */
internal suspend fun speakAwardXp() = ServiceLocator.coreRepository.awardXp("chunk_speak")
