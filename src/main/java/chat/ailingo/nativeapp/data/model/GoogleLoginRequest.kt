/*
 * Gson request body carrying a login credential, plus a Play Store install flag and an Android ID.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class GoogleLoginRequest(
    val credential: String,
    @SerializedName("is_play_store_install") val isPlayStoreInstall: Boolean = false,
    @SerializedName("android_id") val androidId: String = ""
)
