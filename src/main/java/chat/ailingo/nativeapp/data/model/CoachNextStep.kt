/*
 * A suggested next step with an optional action, link and reason, each nullable.
 */
package chat.ailingo.nativeapp.data.model

data class CoachNextStep(
    val action: String? = null,
    val link: String? = null,
    val reason: String? = null,
)
