/*
 * Reply to order creation; every field is nullable, so orderId and approvalUrl need checking
 * before use.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class PayPalCreateOrderResponse(
    val status: String? = null,
    @SerializedName("order_id") val orderId: String? = null,
    @SerializedName("approval_url") val approvalUrl: String? = null,
    val plan: String? = null,
)
