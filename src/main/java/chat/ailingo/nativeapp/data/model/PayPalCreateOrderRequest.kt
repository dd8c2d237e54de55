/*
 * Order request that defaults to the lifetime plan, with the amount sent as the text "199.00".
 */
package chat.ailingo.nativeapp.data.model

data class PayPalCreateOrderRequest(
    val plan: String = "lifetime",
    val amount: String = "199.00",
)
