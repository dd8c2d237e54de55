/*
 * Wraps the plan list, which stays null when the key is absent.
 */
package chat.ailingo.nativeapp.data.model

data class PlansResponse(
    val plans: List<PlanInfo>? = null
)
