package chat.ailingo.nativeapp.data

/**
 * Client-side XP action type constants.
 * Keeps the action strings sent to the backend in one place.
 */
object XpActions {
    /**
     * These strings are sent to the backend as-is, so changing a value changes which action type
     * the server receives.
     */
    const val LESSON = "lesson"
    const val FLASHCARD = "flashcard"
    const val FLASHCARD_MASTERED = "flashcard_mastered"
    const val DAILY_LOGIN = "daily_login"
    const val WRITING = "writing"
    const val LISTENING = "listening"
    const val CONVERSATION = "conversation"
    const val READING = "reading"
    const val CHUNK_QUIZ = "chunk_quiz"
    const val CHUNK_SPEAK = "chunk_speak"
    const val QUEST_BONUS = "quest_bonus"
    const val SPEAKTEST = "speaktest"
    const val TONE_PRACTICE = "tone_practice"
}
