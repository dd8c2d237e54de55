// Plain stand-in for the hosted language and media services the backend would call: pinyin and English glosses come
// from the small word lists in stubs/data (longest match), tone marks and Chinese numbers are computed by rule,
// similarity is a character LCS, TTS/pinyin audio is a generated tone WAV, and lesson images are generated PNGs.
// No speech engine or AI model runs here.
package stubs.backend

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin

object Zh {
    private const val MARKS = "aāáǎàeēéěèiīíǐìoōóǒòuūúǔùüǖǘǚǜ"
    private const val DIGITS = "零一二三四五六七八九"
    private val NUM_PY = mapOf('零' to "líng", '一' to "yī", '二' to "èr", '三' to "sān", '四' to "sì", '五' to "wǔ", '六' to "liù",
        '七' to "qī", '八' to "bā", '九' to "jiǔ", '十' to "shí", '百' to "bǎi", '千' to "qiān", '万' to "wàn")

    fun isHan(c: Char) = c in '\u4e00'..'\u9fff'
    fun clean(s: String) = s.filter { isHan(it) || it.isLetterOrDigit() }.lowercase()

    /** Tone 1-4 from a mark or a trailing digit, else 5 (neutral). */
    fun tone(syl: String): Int {
        for (c in syl) MARKS.indexOf(c).let { if (it >= 0 && it % 5 != 0) return it % 5 }
        return syl.lastOrNull()?.digitToIntOrNull()?.takeIf { it in 1..4 } ?: 5
    }
    fun plain(syl: String) = syl.map { c -> MARKS.indexOf(c).let { if (it >= 0) MARKS[it - it % 5] else c } }
        .joinToString("").filter { it.isLetter() }.lowercase()
    fun mark(base: String, tone: Int): String {
        val s = base.replace('v', 'ü')
        if (tone !in 1..4) return s
        val i = when { 'a' in s -> s.indexOf('a'); 'e' in s -> s.indexOf('e'); "ou" in s -> s.indexOf('o'); else -> s.indexOfLast { it in "aeiouü" } }
        return if (i < 0) s else s.substring(0, i) + MARKS[MARKS.indexOf(s[i]) + tone] + s.substring(i + 1)
    }

    fun number(n: Int): String {
        if (n == 0) return "零"
        if (n >= 10000) { val lo = n % 10000; return number(n / 10000) + "万" + if (lo == 0) "" else (if (lo < 1000) "零" else "") + under10k(lo) }
        return under10k(n).let { if (n in 10..19) it.removePrefix("一") else it }
    }
    private fun under10k(n: Int): String {
        val sb = StringBuilder(); var zero = false
        listOf(n / 1000 to "千", n / 100 % 10 to "百", n / 10 % 10 to "十", n % 10 to "").forEach { (d, unit) ->
            if (d == 0) { if (sb.isNotEmpty()) zero = true } else { if (zero) sb.append('零'); zero = false; sb.append(DIGITS[d]).append(unit) }
        }
        return sb.toString()
    }
    /** Digits in a text read as a Chinese number ("23" -> "二十三"), so spoken numbers compare with written ones. */
    fun digitsToHan(s: String) = Regex("\\d+").replace(s) { m -> m.value.toIntOrNull()?.let { number(it) } ?: m.value }

    /** Character LCS similarity of two texts, 0-100. */
    fun similarity(a: String, b: String): Int {
        val x = clean(digitsToHan(a)); val y = clean(digitsToHan(b))
        if (x.isEmpty() || y.isEmpty()) return 0
        val dp = Array(x.length + 1) { IntArray(y.length + 1) }
        for (i in x.indices) for (j in y.indices) dp[i + 1][j + 1] = if (x[i] == y[j]) dp[i][j] + 1 else maxOf(dp[i][j + 1], dp[i + 1][j])
        return dp[x.length][y.length] * 200 / (x.length + y.length)
    }

    /** Syllable tones of a text: from pinyin marks/digits when it is pinyin, else from the dictionary. */
    fun tones(d: Data, text: String): List<Pair<String, Int>> =
        (if (text.any { isHan(it) }) pinyin(d, text) else text).split(Regex("[\\s,.!?，。！？]+"))
            .filter { it.any(Char::isLetter) }.map { plain(it) to tone(it) }

    private val wordPy = java.util.concurrent.ConcurrentHashMap<Data, Map<String, String>>()
    private fun words(d: Data) = wordPy.getOrPut(d) {
        val m = HashMap<String, String>()
        NUM_PY.forEach { (c, p) -> m[c.toString()] = p }
        d.words.getAsJsonObject("chars")?.entrySet()?.forEach { (c, p) -> m.putIfAbsent(c, p.asString) }
        d.dict.forEach { e ->
            val syl = e.py.split(' ').map { it.trim(',', '.', '!', '?', '"') }.filter { it.isNotBlank() }
            val han = e.cn.filter { isHan(it) }
            if (syl.size == han.length) { m.putIfAbsent(han, syl.joinToString(" ")); han.forEachIndexed { i, c -> m.putIfAbsent(c.toString(), syl[i]) } }
        }
        m
    }
    private val gloss = java.util.concurrent.ConcurrentHashMap<Data, Map<String, String>>()

    /** Pinyin of a Chinese text by longest dictionary match; unknown characters are left out. */
    fun pinyin(d: Data, text: String): String {
        if (text.none(::isHan)) return ""
        val m = words(d); val out = StringBuilder(); var i = 0
        while (i < text.length) {
            val c = text[i]
            if (!isHan(c)) { out.append(when (c) { '，' -> ", "; '。' -> ". "; '？' -> "? "; '！' -> "! "; else -> c.toString() }); i++; continue }
            val len = (minOf(6, text.length - i) downTo 1).firstOrNull { m.containsKey(text.substring(i, i + it)) }
            if (len != null) out.append(m[text.substring(i, i + len)]).append(' ')
            i += len ?: 1
        }
        return out.toString().replace(Regex(" +([,.?!])"), "$1").replace(Regex("\\s+"), " ").trim()
    }

    /** A word-by-word English gloss of a Chinese text from the dictionary. */
    fun english(d: Data, text: String): String {
        val m = gloss.getOrPut(d) { d.dict.associate { it.cn.filter(::isHan) to it.en.substringBefore(';') }.filterKeys { it.isNotEmpty() } }
        val out = mutableListOf<String>(); var i = 0
        while (i < text.length) {
            val len = if (!isHan(text[i])) null else (minOf(8, text.length - i) downTo 1).firstOrNull { m.containsKey(text.substring(i, i + it)) }
            if (len != null) out += m.getValue(text.substring(i, i + len))
            i += len ?: 1
        }
        return out.joinToString(" ")
    }

}

object Media {
    /** A 8 kHz 16-bit mono WAV: one short tone per syllable, its pitch following the syllable's tone. */
    fun wav(tones: List<Int>, secondsEach: Double = 0.3): ByteArray {
        val rate = 8000; val seg = (secondsEach * rate).toInt().coerceAtLeast(400)
        val list = tones.ifEmpty { listOf(5) }.take(40)
        val pcm = ByteArrayOutputStream(); var phase = 0.0
        for ((k, t) in list.withIndex()) for (i in 0 until seg) {
            val x = i.toDouble() / seg
            val f = 180.0 * when (t) { 1 -> 1.4; 2 -> 1.0 + 0.4 * x; 3 -> 1.0 - 0.3 * sin(PI * x); 4 -> 1.5 - 0.6 * x; else -> 1.1 } + k % 2
            phase += 2 * PI * f / rate
            val v = (sin(phase) * sin(PI * x) * 9000).toInt()
            pcm.write(v and 0xff); pcm.write(v shr 8 and 0xff)
        }
        val data = pcm.toByteArray()
        val head = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + data.size); put("WAVEfmt ".toByteArray()); putInt(16); putShort(1); putShort(1)
            putInt(rate); putInt(rate * 2); putShort(2); putShort(16); put("data".toByteArray()); putInt(data.size)
        }.array()
        return head + data
    }
    fun speech(d: Data, text: String, speed: Float = 1f): String {
        val tones = if (text.any { Zh.isHan(it) }) Zh.tones(d, text).map { it.second }
                    else text.split(Regex("\\s+")).filter { it.isNotBlank() }.map { 5 }
        return Base64.getEncoder().encodeToString(wav(tones, 0.3 / speed.coerceIn(0.3f, 3f)))
    }
    fun png(n: Int): ByteArray {
        val img = BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB); val g = img.createGraphics()
        val hue = (n * 0.137f) % 1f
        g.color = Color.getHSBColor(hue, 0.25f, 0.97f); g.fillRect(0, 0, 256, 256)
        g.color = Color.getHSBColor(hue, 0.6f, 0.75f); g.fillOval(48, 48, 160, 160); g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }
}
