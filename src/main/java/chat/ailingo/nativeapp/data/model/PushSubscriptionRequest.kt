/*
 * Request body that registers a push token; platform defaults to android.
 */
package chat.ailingo.nativeapp.data.model

data class PushSubscriptionRequest(
    val token: String,
    val platform: String = "android",
)
