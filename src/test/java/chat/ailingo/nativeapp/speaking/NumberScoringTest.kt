/*
 * Tests SpeakTestViewModel's scoring without any UI. Each case feeds one recognised phrase through
 * RecordingResultHandler and reads whether the view model's last result passed. The cases check
 * that a number matches by value, whether it is heard as digits, as English words or as Chinese
 * numerals.
 */
package chat.ailingo.nativeapp.speaking

import android.os.Looper
import chat.ailingo.nativeapp.data.model.SpeakTestWord
import chat.ailingo.nativeapp.ui.screens.speaking.RecordingResultHandler
import chat.ailingo.nativeapp.ui.screens.speaking.SpeakTestViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The speak test's on-device scoring of numbers: what the recogniser heard is compared by value. */
@RunWith(RobolectricTestRunner::class)
class NumberScoringTest {
    /** Scores [heard] for the range item [n] (its Chinese [han]) in [direction]; true when it passed. */
    private fun passes(direction: String, n: Int, han: String, heard: String): Boolean {
        // A new view model for each call keeps results of earlier cases out of lastResult.
        val vm = SpeakTestViewModel().apply { setFastMode(false) }
        val item = SpeakTestWord(chinese = han, english = "", number = n)
        // en2cn expects the Chinese form and cn2en the digits: for 42 that is 四十二 or "42".
        val expected = if (direction == "en2cn") han else "$n"
        RecordingResultHandler(expected, direction, item, vm, RuntimeEnvironment.getApplication(), "$n").invoke(heard)
        // This runs the work the handler left on the main looper so that lastResult is set. The !!
        // makes the case fail if no result was produced.
        shadowOf(Looper.getMainLooper()).idle()
        return vm.uiState.lastResult!!.passed
    }

    @Test
    fun englishNumberWordsScoreByValue() {
        assertEquals(true, passes("cn2en", 42, "四十二", "forty-two"))
        assertEquals(true, passes("cn2en", 42, "四十二", "Forty two."))
        assertEquals(true, passes("cn2en", 105, "一百零五", "a hundred and five"))
        assertEquals(true, passes("cn2en", 2500, "两千五百", "two thousand five hundred"))
        assertEquals(true, passes("cn2en", 7, "七", "7"))
        assertEquals(false, passes("cn2en", 42, "四十二", "forty three"))
        assertEquals(false, passes("cn2en", 4, "四", "forty-two")) // 42 holds the digit 4 but is not 4
    }

    @Test
    fun chineseNumeralsAndDigitsScoreByValue() {
        assertEquals(true, passes("en2cn", 42, "四十二", "42"))
        // Both 一十五 and 十五 read as 15.
        assertEquals(true, passes("en2cn", 15, "十五", "一十五"))
        assertEquals(true, passes("en2cn", 105, "一百零五", "一百零五。"))
        // Both 两百 and 二百 read as 200.
        assertEquals(true, passes("en2cn", 200, "二百", "两百"))
        assertEquals(true, passes("en2cn", 12000, "一万二千", "12000"))
        assertEquals(false, passes("en2cn", 42, "四十二", "四十三"))
    }
}
