/*
 * Sign-up reply where every field is nullable except emailVerified, which defaults to false;
 * snake_case JSON keys map onto the camelCase properties.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class RegisterResponse(
    val status: String? = null,
    val message: String? = null,
    @SerializedName("user_id") val userId: String? = null,
    val email: String? = null,
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("token_type") val tokenType: String? = null,
    @SerializedName("email_verified") val emailVerified: Boolean = false
)
