/*
 * Pinyin entry whose label, ipa, tip and example are all nullable and default to null.
 */
package chat.ailingo.nativeapp.data.model

data class PinyinItem(
    val label: String? = null,
    val ipa: String? = null,
    val tip: String? = null,
    val example: String? = null
)
