/*
 * Response giving the number of lessons skipped, or zero when absent.
 */
package chat.ailingo.nativeapp.data.model

data class SkipLessonsResponse(
    val skipped: Int = 0,
)
