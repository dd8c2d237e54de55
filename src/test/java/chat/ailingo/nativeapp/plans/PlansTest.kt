/*
 * Checks the plans screen and the HSK plan gate with fresh users. The upgrade test taps Yearly's
 * Upgrade and sees the order pending. It then resumes the activity, as happens when returning from
 * the payment page, and expects the not approved notice, a plan still free on the record and three
 * Upgrade buttons again. The other two tests check that a free user's HSK gate leads to the plans
 * screen and that a monthly user sees no gate.
 */
package chat.ailingo.nativeapp.plans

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
import chat.ailingo.nativeapp.screenTexts
import chat.ailingo.nativeapp.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Job 21 (plans, upgrade through the unpaid billing stand-in) and the plan gate on HSK. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class PlansTest {
    private val backend = TestBackend.start()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun upgradeLeavesPlanFreeWithPendingOrderStated() {
        val user = compose.logInNewUser("Pia")
        compose.openFromDrawer("Plans")
        compose.waitForText("Choose Your Plan")
        compose.waitForText("Upgrade")
        println("Plans show: " + compose.screenTexts())
        compose.onAllNodesWithText("Upgrade")[1].performScrollTo().performClick() // Yearly
        // Upgrading first shows the order as pending, before any payment.
        compose.waitForText("Pending Yearly")
        println("After upgrade: " + compose.screenTexts())
        // Back from the PayPal page: the pending subscription is captured, which the stand-in refuses.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        // The refused capture shows a notice containing not approved.
        compose.waitForText("not approved")
        val texts = compose.screenTexts()
        println("After return: $texts")
        assertTrue(texts.any { "your plan is still free" in it })
        assertEquals("free", user.plan)
        // With the plan still free, all three Upgrade buttons show again.
        assertEquals(3, compose.onAllNodesWithText("Upgrade").fetchSemanticsNodes().size)
    }

    @Test
    fun freeUserSeesGateOnHsk() {
        compose.logInNewUser("Fred")
        compose.openFromDrawer("HSK Exam")
        compose.waitForText("Upgrade to unlock HSK Exam")
        compose.waitForText("Skip")
        // The gate text shows before the intro, which must be skipped before the gate's link can
        // be tapped.
        compose.onNodeWithText("Skip").performClick() // the first-visit intro
        // Upgrade → can match more than one node, so the first is tapped.
        compose.onAllNodesWithText("Upgrade →")[0].performClick()
        compose.waitForText("Choose Your Plan")
    }

    @Test
    fun paidUserSeesNoGateOnHsk() {
        compose.logInNewUser("Paige") { plan = "monthly" }
        compose.openFromDrawer("HSK Exam")
        // Polls for up to 15 seconds for a whole text like 150 words; a count of 0 does not match,
        // so the list must have loaded words.
        compose.waitUntil(15_000) { compose.screenTexts().any { Regex("[1-9][0-9]* words").matches(it) } }
        Thread.sleep(2_000) // the gate's own plan-status load
        compose.waitForIdle()
        // Once the plan status has loaded, no text may contain Upgrade to unlock.
        assertFalse(compose.screenTexts().any { "Upgrade to unlock" in it })
    }
}
