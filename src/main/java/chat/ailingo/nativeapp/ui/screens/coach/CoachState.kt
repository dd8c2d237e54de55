/*
 * Coach screen state: loading flag, fetched summary and error message.
 */
package chat.ailingo.nativeapp.ui.screens.coach

import chat.ailingo.nativeapp.data.model.CoachSummaryResponse

data class CoachState(
    val loading: Boolean = false,
    val data: CoachSummaryResponse? = null,
    val error: String? = null,
)
