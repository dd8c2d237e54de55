/*
 * Parameters for generating listening content: type and level are required, voice is optional, and
 * speed defaults to 1.0.
 */
package chat.ailingo.nativeapp.data.model

data class ListeningGenerateRequest(
    val type: String,
    val level: String,
    val voice: String? = null,
    val speed: Float = 1.0f,
)
