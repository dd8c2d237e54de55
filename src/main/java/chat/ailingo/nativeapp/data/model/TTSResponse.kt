/*
 * Holds a single nullable audio string with no default, so callers must handle its absence.
 */
package chat.ailingo.nativeapp.data.model

data class TTSResponse(
  val audio: String?
)
