/*
 * Sign-up request body; displayName, isPlayStoreInstall and androidId use snake_case JSON keys,
 * and the last two default to false and empty.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class RegisterRequest(
    val email: String,
    val password: String,
    @SerializedName("display_name") val displayName: String,
    @SerializedName("is_play_store_install") val isPlayStoreInstall: Boolean = false,
    @SerializedName("android_id") val androidId: String = ""
)
