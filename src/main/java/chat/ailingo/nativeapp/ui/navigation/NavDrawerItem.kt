/*
 * A closed set of navigation destinations, each tying a route constant from Routes to a display
 * label and an emoji. The companion sorts the same singleton objects into three ordered lists, so
 * what shows up and in what order depends on those lists rather than on declaration order.
 */
package chat.ailingo.nativeapp.ui.navigation

/**
 * isMain defaults to true, and none of the objects below pass a value for it.
 */
sealed class NavDrawerItem(
    val route: String,
    val label: String,
    val emoji: String,
    val isMain: Boolean = true
) {
    object Dashboard : NavDrawerItem(Routes.DASHBOARD, "Home", "📊")
    object Lessons : NavDrawerItem(Routes.LESSONS, "Learn", "📚")
    object Flashcards : NavDrawerItem(Routes.FLASHCARDS, "Flashcards", "🃏")
    object Talk : NavDrawerItem(Routes.TALK, "Talk", "💬")

    object Reading : NavDrawerItem(Routes.READING, "Read", "📖")
    object Chunks : NavDrawerItem(Routes.CHUNKS, "Chunks", "🧩")
    object Pinyin : NavDrawerItem(Routes.PINYIN, "Pinyin", "🎵")
    object Coach : NavDrawerItem(Routes.COACH, "Coach", "\ud83e\uddd1\u200d\ud83c\udfeb")
    object TonePractice : NavDrawerItem(Routes.TONE_PRACTICE, "Sound Lab", "🔊")
    object SpeakTest : NavDrawerItem(Routes.SPEAK_TEST, "Speak Test", "🎤")
    object Writing : NavDrawerItem(Routes.WRITING, "Write", "✍️")
    object HskExam : NavDrawerItem(Routes.HSK_EXAM, "HSK Exam", "📝")
    object Listening : NavDrawerItem(Routes.LISTENING, "Listening", "👂")
    object Leaderboard : NavDrawerItem(Routes.LEADERBOARD, "Rankings", "🏆")

    object Settings : NavDrawerItem(Routes.SETTINGS, "Settings", "⚙️")
    object Profile : NavDrawerItem(Routes.PROFILE, "Profile", "👤")
    object Plans : NavDrawerItem(Routes.PLANS, "Plans", "⭐")

    companion object {
        /**
         * List order is display order, so TonePractice leads here although it is declared later.
         * Each of the 17 objects sits in exactly one of the three lists, and a new object appears
         * in none of them until it is added to one.
         */
        val mainItems = listOf(TonePractice, Dashboard, Lessons, Flashcards, Talk, Pinyin, Reading, Listening, Chunks)
        val moreItems = listOf(Writing, SpeakTest, HskExam, Coach, Leaderboard)
        val footerItems = listOf(Profile, Settings, Plans)
    }
}
