package chat.ailingo.nativeapp.data.model

/**
 * Một nhiệm vụ hằng ngày
 */
data class DailyQuest(
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val desc: String? = null,
    val action: String? = null,
    val progress: Int = 0,
    val target: Int = 1,
    val reward: Int = 0,
    val xp: Int = 0,
    val completed: Boolean = false
)
