/*
 * One grammar drill, with a type that defaults to fill_blank; hint, instruction, options, answer,
 * sentence, words and the correctOrder integer list are all optional.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class GrammarDrillSchema(
    val type: String = "fill_blank",
    val question: String = "",
    val hint: String? = null,
    val instruction: String? = null,
    val options: List<String>? = null,
    val answer: String? = null,
    val sentence: String? = null,
    val words: List<String>? = null,
    @SerializedName("correct_order") val correctOrder: List<Int>? = null
)
