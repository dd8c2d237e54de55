/*
 * Wraps a single plan string for sending as a request body.
 */
package chat.ailingo.nativeapp.data.api

data class PlanUpdateRequest(val plan: String)
