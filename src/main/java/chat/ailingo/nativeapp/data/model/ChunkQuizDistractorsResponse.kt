/*
 * Holds quiz distractors and defaults to an empty list rather than null.
 */
package chat.ailingo.nativeapp.data.model

data class ChunkQuizDistractorsResponse(
    val distractors: List<ChunkQuizDistractor> = emptyList(),
)
