/*
 * Drives the lessons path and a lesson screen for a user whose per-lesson progress is seeded at
 * login. openPath logs in, clears the achievement pop-ups that completed lessons bring, taps Skip
 * and waits for the Numbers card. card returns one lesson card's texts and locks counts padlocks.
 * The tests check the path's scores, ticks and locks, take Greetings through study and a perfect
 * listen test to completion, and check that a failed progress refresh, on resume or after a save,
 * leaves the shown progress in place.
 */
package chat.ailingo.nativeapp.lessons

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import chat.ailingo.nativeapp.MainActivity
import chat.ailingo.nativeapp.TestBackend
import chat.ailingo.nativeapp.logInNewUser
import chat.ailingo.nativeapp.openFromDrawer
import chat.ailingo.nativeapp.savePng
import chat.ailingo.nativeapp.screenTexts
import chat.ailingo.nativeapp.ui.components.intro.FEATURE_GUIDES
import chat.ailingo.nativeapp.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import stubs.backend.LessonProgress
import stubs.backend.User
import stubs.backend.arr
import stubs.backend.o
import stubs.backend.str

/** Jobs 8 and 9: the lessons path, a lesson's study and listen test up to completion; and the progress-refresh rule. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class LessonsTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Sets the speak test (testCorrect/testTotal) and the listen quiz (quizCorrect/quizTotal) to 6
     * of 6; either one can be left unset.
     */
    private fun LessonProgress.pass(speak: Boolean = true, listen: Boolean = true) {
        if (speak) { testCorrect = 6; testTotal = 6 }
        if (listen) { quizCorrect = 6; quizTotal = 6 }
    }

    /**
     * setup runs inside the login block, after the guides are marked seen, so the path loads with
     * that progress.
     */
    private fun openPath(setup: User.() -> Unit): User {
        val u = compose.logInNewUser("Lin") { introsSeen += FEATURE_GUIDES.keys; setup() }
        // Pop-ups are only expected when some lesson is completed; closeAchievements first waits
        // for one, so calling it otherwise would fail that wait.
        if (u.lessons.values.any { it.completed }) closeAchievements()
        compose.openFromDrawer("Learn")
        compose.waitForText("Skip")
        // Skip is tapped before any card is read or tapped.
        compose.onNodeWithText("Skip").performClick()
        compose.waitForText("数字") // the Numbers card; the path may scroll its level header away
        return u
    }

    /** The texts of the lesson card titled [title]. */
    private fun card(title: String) =
        compose.onNode(hasText(title) and hasClickAction()).fetchSemanticsNode().config[SemanticsProperties.Text].map { it.text }

    /** Closes the shell's achievement pop-ups (a completed lesson earns one). */
    private fun closeAchievements() {
        compose.waitForText("Achievement unlocked!")
        // Pop-ups can follow one another, so this taps Awesome! and checks again until no node
        // contains the pop-up text.
        while (compose.onAllNodesWithText("Achievement unlocked!", substring = true).fetchSemanticsNodes().isNotEmpty()) {
            // The ancestor match confines the tap to an Awesome! button inside an achievement
            // pop-up, not the one in the lesson celebration.
            compose.onNode(hasText("Awesome!") and hasAnyAncestor(hasAnyDescendant(hasText("Achievement unlocked!", substring = true)))).performClick()
            compose.waitForIdle()
        }
    }

    /**
     * Counts every padlock node on screen, one per locked lesson.
     */
    private fun locks() = compose.onAllNodesWithText("🔒").fetchSemanticsNodes().size

    @Test
    fun pathShowsLessonsWithProgressAndOpensOne() {
        // Greetings passes in both tests and Numbers has speak 5/6, so one tick should show and
        // two lessons stay locked.
        openPath { lesson("greetings").pass(); lesson("numbers").testCorrect = 5; lesson("numbers").testTotal = 6 }
        println("Path shows: " + compose.screenTexts())
        compose.activity.savePng("lessons-path")
        // A card's texts in order: English title, Chinese title, position, then its scores;
        // Numbers lists only 5 because it has no listen result.
        assertEquals(listOf("Greetings", "问候", "1", "6", "6"), card("Greetings"))
        assertEquals(listOf("Numbers", "数字", "2", "5"), card("Numbers"))
        assertEquals(1, compose.onAllNodesWithText("✓").fetchSemanticsNodes().size)
        assertEquals(2, locks()) // Ordering Food and Getting Around wait for Numbers

        compose.onNode(hasText("Numbers") and hasClickAction()).performClick()
        compose.waitForText("yī")
        val texts = compose.screenTexts()
        assertTrue(texts.toString(), texts.containsAll(listOf("🔢 Numbers", "📚 Study", "🎧 Listen test", "🎤 Speak test")))
        // The speak tab's label starts with the score set above, 5/6.
        assertTrue(texts.toString(), texts.any { it.startsWith("🎤 Speak 5/6") })
    }

    @Test
    fun studyAndListenTestCompleteTheLessonAndThePathMarksIt() {
        // Greetings has only its speak test passed, so it is not yet completed and three lessons
        // are locked.
        val u = openPath { lesson("greetings").pass(listen = false) }
        assertEquals(3, locks())
        compose.onNode(hasText("Greetings") and hasClickAction()).performClick()
        compose.waitForText("nǐ hǎo")
        compose.onNodeWithText("✅ Done studying").performClick()
        // Done studying saves all six phrases of the lesson on the backend; this polls for up to
        // 10 seconds.
        compose.waitUntil(10_000) { u.lessons["greetings"]!!.completedPhrases.size == 6 }

        compose.onNodeWithText("🎧 Listen test").performClick()
        compose.waitForText("6.")
        // The right answers come from the backend's lesson data: each phrase's English, in order,
        // one per numbered question.
        val answers = backend.data.lessons.first { it.str("id") == "greetings" }.arr("phrases").map { it.o().str("english")!! }
        answers.forEachIndexed { n, english ->
            // The question's own option: the first one with this text below the question's number.
            val top = compose.onNodeWithText("${n + 1}.").fetchSemanticsNode().positionInRoot.y
            val options = compose.onAllNodes(hasText(english) and hasClickAction())
            // minBy throws if no option lies below the number, so each question must show its own
            // answer.
            val i = options.fetchSemanticsNodes().withIndex().filter { it.value.positionInRoot.y > top }.minBy { it.value.positionInRoot.y }.index
            // performScrollTo brings an option further down the list on screen before the tap.
            options[i].performScrollTo().performClick()
        }
        compose.onNodeWithText("Submit").performScrollTo().performClick()
        // Six out of six scores 100% and brings up the celebration.
        compose.waitForText("Score: 6/6 (100%)")
        compose.waitForText("MEGA SUCCESS!")
        compose.activity.savePng("lesson-celebration")
        // The ancestor match taps the celebration's Awesome!, not a pop-up's.
        compose.onNode(hasText("Awesome!") and hasAnyAncestor(hasAnyDescendant(hasText("MEGA SUCCESS!")))).performClick()
        // The unlocked image may take up to 30 seconds to show.
        compose.waitForText("Image Unlocked!", 30_000)
        compose.onNodeWithText("🎉 Image Unlocked! 🎉").performClick()

        compose.waitForText("数字") // the Numbers card; the path may scroll its level header away
        closeAchievements()
        // Completing Greetings unlocks one lesson: padlocks drop from 3 to 2 and one tick shows.
        compose.waitUntil(30_000) { locks() == 2 && compose.onAllNodesWithText("✓").fetchSemanticsNodes().size == 1 }
        // Lets 4.5 seconds of animation run on the test clock before the snapshot.
        compose.mainClock.advanceTimeBy(4_500)
        compose.activity.savePng("lessons-path-after") // the fuse burns from Greetings to Numbers
        // The 6/6 listen test sets both completed and perfectListen on the record.
        assertTrue(u.lessons["greetings"]!!.completed && u.lessons["greetings"]!!.perfectListen)
    }

    @Test
    fun failedProgressRefreshKeepsTheProgressShown() {
        // Greetings passes and Numbers has speak 6/6 with no listen result, so the path shows one
        // tick before the loads are made to fail.
        val u = openPath { lesson("greetings").pass(); lesson("numbers").pass(listen = false) }
        compose.waitForText("✓")
        // The cast lets a null value go into the lessons map, whose type does not allow one, to
        // plant the entry.
        @Suppress("UNCHECKED_CAST") // a broken entry makes the stand-in answer 500 for progress/all
        fun breakProgress() { (u.lessons as MutableMap<String, LessonProgress?>)["broken"] = null }

        // The path: coming back to the app refreshes the progress; a failure keeps it.
        breakProgress()
        // Moving the activity to STARTED and back to RESUMED makes it resume, which is what
        // refreshes the progress.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        // Waits until the failure is logged under tag LessonsDebug, read through Robolectric's
        // ShadowLog, so the checks below run after the failed refresh.
        compose.waitUntil(10_000) { ShadowLog.getLogsForTag("LessonsDebug").any { it.msg.contains("refresh progress FAIL") } }
        compose.waitForIdle()
        assertEquals(1, compose.onAllNodesWithText("✓").fetchSemanticsNodes().size)
        // Still one tick, and Numbers still shows its 6.
        assertEquals(listOf("Numbers", "数字", "2", "6"), card("Numbers"))

        // The lesson: a save whose refresh fails keeps the progress shown.
        u.lessons.remove("broken")
        // The entry was removed just before this, so the lesson opens with working loads; it is
        // planted again only once the lesson shows its score.
        compose.onNode(hasText("Numbers") and hasClickAction()).performClick()
        compose.waitForText("🎤 Speak 6/6", 10_000)
        breakProgress()
        compose.onNodeWithText("✅ Done studying").performClick()
        // The save still reaches the backend, but the refresh after it fails.
        compose.waitUntil(10_000) { u.lessons["numbers"]!!.completedPhrases.size == 6 }
        // The half-second sleep and the idle let that refresh finish before the check.
        Thread.sleep(500); compose.waitForIdle()
        assertTrue(compose.screenTexts().toString(), compose.screenTexts().any { it.startsWith("🎤 Speak 6/6") })
    }
}
