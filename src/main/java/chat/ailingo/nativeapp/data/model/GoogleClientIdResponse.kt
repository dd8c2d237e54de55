/*
 * Wraps the client_id JSON value; it stays null when that key is absent.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class GoogleClientIdResponse(
    @SerializedName("client_id") val clientId: String? = null
)
