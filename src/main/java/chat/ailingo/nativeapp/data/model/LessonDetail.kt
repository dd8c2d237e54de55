/*
 * Holds one lesson's full content as read from JSON by Gson, with @SerializedName mapping
 * snake_case keys such as title_cn and key_grammar onto the Kotlin properties.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor; a key absent from the
 * JSON leaves its property null, or phraseCount at 0.
 */
data class LessonDetail(
    val id: String? = null,
    val title: String? = null,
    @SerializedName("title_cn") val titleCn: String? = null,
    val emoji: String? = null,
    val difficulty: String? = null,
    val description: String? = null,
    @SerializedName("cultural_notes") val culturalNotes: String? = null,
    val phrases: List<PhraseSchema>? = null,
    @SerializedName("key_grammar") val keyGrammar: List<GrammarPointSchema>? = null,
    val dialogue: DialogueSchema? = null,
    @SerializedName("grammar_drills") val grammarDrills: List<GrammarDrillSchema>? = null,
    @SerializedName("culture_card") val cultureCard: CultureCardSchema? = null,
    @SerializedName("phrase_count") val phraseCount: Int = 0,
    @SerializedName("grammar_sections") val grammarSections: List<String>? = null,
)
