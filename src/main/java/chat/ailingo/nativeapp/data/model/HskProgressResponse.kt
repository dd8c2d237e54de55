/*
 * Per-level progress keyed by level string; levels is null when the response omits it.
 */
package chat.ailingo.nativeapp.data.model

data class HskProgressResponse(
    val levels: Map<String, HskLevelProgress>? = null
)
