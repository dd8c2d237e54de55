/*
 * Reply to subscription creation, shaped like the order reply but with subscriptionId; every field
 * is nullable, so absent JSON keys stay null.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class PayPalCreateSubscriptionResponse(
    val status: String? = null,
    @SerializedName("subscription_id") val subscriptionId: String? = null,
    @SerializedName("approval_url") val approvalUrl: String? = null,
    val plan: String? = null,
)
