/*
 * Request body naming the intro key that AuthRepository.introSeen reports.
 */
package chat.ailingo.nativeapp.data.model

data class IntroSeenRequest(
    val key: String,
)
