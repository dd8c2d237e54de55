/*
 * Holds the checkout URL from a response, or null when it is absent.
 */
package chat.ailingo.nativeapp.data.model

data class CheckoutResponse(
    val url: String? = null
)
