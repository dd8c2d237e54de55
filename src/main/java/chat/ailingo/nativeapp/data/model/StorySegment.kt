/*
 * One story piece: a type tag and its text, both defaulting to empty strings.
 */
package chat.ailingo.nativeapp.data.model

data class StorySegment(
  val type: String = "",
  val text: String = ""
)
