/*
 * Story list response; stories is nullable, so readers must handle null.
 */
package chat.ailingo.nativeapp.data.model

data class StoriesResponse(
    val stories: List<StorySummary>? = null,
)
