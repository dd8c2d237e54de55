/*
 * Request body whose orderId is serialized under the JSON key order_id; plan defaults to lifetime
 * when not given.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class PayPalVerifyOrderRequest(
    @SerializedName("order_id") val orderId: String,
    val plan: String = "lifetime"
)
