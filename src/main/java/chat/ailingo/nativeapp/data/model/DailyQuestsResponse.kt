/*
 * Wraps the list of daily quests; quests stays null when the key is missing.
 */
package chat.ailingo.nativeapp.data.model

data class DailyQuestsResponse(
    val quests: List<DailyQuest>? = null
)
