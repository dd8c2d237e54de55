/*
 * Settings values with defaults for voice, speech speed, theme and speech-to-text provider.
 */
package chat.ailingo.nativeapp.ui.screens.settings

data class SettingsUiState(
    val ttsVoice: String = "zh-CN-XiaoxiaoNeural",
    val voiceSpeed: Float = 0.8f,
    val themeMode: String = "light",
    val sttProvider: String = "cloud",
)
