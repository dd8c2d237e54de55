/*
 * Chart response with lists of initials, finals and tones, each of which is nullable and defaults
 * to null.
 */
package chat.ailingo.nativeapp.data.model

data class PinyinChartResponse(
    val initials: List<PinyinItem>? = null,
    val finals: List<PinyinItem>? = null,
    val tones: List<ToneItem>? = null
)
