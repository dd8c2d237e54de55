/*
 * Bundles an optional story with its vocabulary and segment lists, both defaulting to empty.
 */
package chat.ailingo.nativeapp.data.model

data class StoryDetailResponse(
  val story: StoryDetail? = null,
  val vocab: List<StoryVocab> = emptyList(),
  val segments: List<StorySegment> = emptyList()
)
