package chat.ailingo.nativeapp.ui.screens.chunks

import chat.ailingo.nativeapp.ServiceLocator

/**
 * Awards XP under the same "chunk_speak" key as speakAwardXp.
 */
internal suspend fun onDeviceAwardXp() = ServiceLocator.coreRepository.awardXp("chunk_speak")
