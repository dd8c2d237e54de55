/*
 * Carries distractor strings; the list has no default and is non-null.
 */
package chat.ailingo.nativeapp.data.model

data class DistractorsResponse(
    val distractors: List<String>
)
