/*
 * Describes one listening exercise as parsed by Gson; every field has a default, so keys missing
 * from the JSON leave empty strings or nulls.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Passage text comes in three forms, and audio as single, full, list and per-line references, next
 * to questions, sentences and lines.
 */
data class ListeningExercise(
    @SerializedName("exercise_id") val exerciseId: String? = null,
    val type: String = "",
    val level: String = "",
    val title: String? = null,
    val setting: String? = null,
    @SerializedName("passage_cn") val passageCn: String? = null,
    @SerializedName("passage_pinyin") val passagePinyin: String? = null,
    @SerializedName("passage_en") val passageEn: String? = null,
    val audio: String? = null,
    @SerializedName("audio_full") val audioFull: String? = null,
    val audios: List<String>? = null,
    @SerializedName("line_audios") val lineAudios: List<String>? = null,
    val questions: List<ListeningQuestion>? = null,
    val sentences: List<ListeningSentence>? = null,
    val lines: List<ListeningLine>? = null,
)
