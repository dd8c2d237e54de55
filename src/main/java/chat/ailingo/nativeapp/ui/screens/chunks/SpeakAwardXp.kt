package chat.ailingo.nativeapp.ui.screens.chunks

import chat.ailingo.nativeapp.ServiceLocator

/**
 * Awards XP under the same "chunk_speak" key as onDeviceAwardXp.
 */
internal suspend fun speakAwardXp() = ServiceLocator.coreRepository.awardXp("chunk_speak")
