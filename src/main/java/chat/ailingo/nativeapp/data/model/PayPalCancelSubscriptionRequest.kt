/*
 * Request body to cancel a subscription, carrying its subscription_id and a reason; both default
 * to empty.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class PayPalCancelSubscriptionRequest(
    @SerializedName("subscription_id") val subscriptionId: String = "",
    val reason: String = ""
)
