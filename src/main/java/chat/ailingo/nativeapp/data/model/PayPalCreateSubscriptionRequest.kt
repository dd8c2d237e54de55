/*
 * Subscription request body; the plan defaults to yearly when none is given.
 */
package chat.ailingo.nativeapp.data.model

data class PayPalCreateSubscriptionRequest(
    val plan: String = "yearly",
)
