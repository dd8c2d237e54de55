/*
 * Route strings are gathered in one object so that screens and the drawer match on the same
 * values. SPLASH, LOGIN, REGISTER, FORGOT_PASSWORD, ONBOARDING and ADMIN have no NavDrawerItem.
 */
package chat.ailingo.nativeapp.ui.navigation

object Routes {
    const val SPLASH = "splash"
    const val LOGIN = "login"
    const val REGISTER = "register"
    const val FORGOT_PASSWORD = "forgot_password"
    const val DASHBOARD = "dashboard"
    const val LESSONS = "lessons"
    /**
     * The braced segment is the argument name; lessonDetail("42") fills it to give "lesson/42".
     */
    const val LESSON_DETAIL = "lesson/{lessonId}"
    const val FLASHCARDS = "flashcards"
    const val TALK = "talk"
    const val PINYIN = "pinyin"
    const val COACH = "coach"
    const val ONBOARDING = "onboarding"
    const val SETTINGS = "settings"
    const val PROFILE = "profile"
    const val PLANS = "plans"
    const val ADMIN = "admin"

    const val READING = "reading"
    const val READING_DETAIL = "reading/{storyId}"
    const val CHUNKS = "chunks"
    const val TONE_PRACTICE = "tone_practice"
    const val LISTENING = "listening"
    const val WRITING = "writing"
    const val HSK_EXAM = "hsk_exam"
    const val SPEAK_TEST = "speak_test"
    const val LEADERBOARD = "leaderboard"

    /**
     * The id is inserted as is with no encoding; for example, readingDetail("s1") yields
     * "reading/s1".
     */
    fun lessonDetail(lessonId: String) = "lesson/$lessonId"
    fun readingDetail(storyId: String) = "reading/$storyId"
}
