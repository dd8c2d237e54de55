/*
 * Request body whose only field is the required subscription id, serialized as subscription_id.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class PayPalCaptureSubscriptionRequest(
    @SerializedName("subscription_id") val subscriptionId: String,
)
