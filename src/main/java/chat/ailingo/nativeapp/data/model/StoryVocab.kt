/*
 * One vocabulary entry pairing chinese, pinyin and english strings, each defaulting to empty.
 */
package chat.ailingo.nativeapp.data.model

data class StoryVocab(
  val chinese: String = "",
  val pinyin: String = "",
  val english: String = ""
)
