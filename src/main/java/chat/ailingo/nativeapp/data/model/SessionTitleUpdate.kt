/*
 * Request body holding only the new title for a session.
 */
package chat.ailingo.nativeapp.data.model

data class SessionTitleUpdate(
    val title: String,
)
