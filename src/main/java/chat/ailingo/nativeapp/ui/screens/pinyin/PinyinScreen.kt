package chat.ailingo.nativeapp.ui.screens.pinyin

import android.content.Context
import androidx.compose.ui.graphics.Color
import chat.ailingo.nativeapp.ui.theme.amber600
import chat.ailingo.nativeapp.ui.theme.blue500
import chat.ailingo.nativeapp.ui.theme.green500
import chat.ailingo.nativeapp.ui.theme.red500
import chat.ailingo.nativeapp.ui.util.AudioPlayer

private val toneMap = mapOf(
    'a' to charArrayOf(),
    'e' to charArrayOf(),
    'i' to charArrayOf(),
    'o' to charArrayOf(),
    'u' to charArrayOf(),
    'ü' to charArrayOf()
)

// Puts the tone mark for the given tone (1..4) on the syllable's tone vowel.
private fun applyTone(syl: String, tone: Int): String {
    if (syl.isEmpty() || tone !in 1..4) return syl
    val vowels = "aeiouü"
    val positions = syl.indices.filter { syl[it] in vowels }
    if (positions.isEmpty()) return syl
    val toneVowelIdx = if (positions.size >= 2 && syl[positions[0]] in "") positions[1] else positions[0]
    val vowel = syl[toneVowelIdx]
    val toned = toneMap[vowel]?.get(tone - 1) ?: return syl
    return syl.substring(0, toneVowelIdx) + toned + syl.substring(toneVowelIdx + 1)
}

private val toneColors: Map<Int, Color> = mapOf(
    1 to amber600, 2 to green500, 3 to blue500, 4 to red500
)

// 拼音声调朗读只走 server TTS（/api/v1/pinyin/audio/{syl}{tone}），不走系统 TTS。
private fun playSyl(syl: String, tone: Int, context: Context? = null, voice: String = "") {
    AudioPlayer.playUrl("https://www.tone-audio.example/api/v1/pinyin/audio/$syl$tone")
}

fun s(text: String?): String = text ?: ""
