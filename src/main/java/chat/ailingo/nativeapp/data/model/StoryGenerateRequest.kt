/*
 * Holds the two required strings, level and topic, for a story generation request.
 */
package chat.ailingo.nativeapp.data.model

data class StoryGenerateRequest(
  val level: String,
  val topic: String
)
