/*
 * Holds plan, status and the current_period_end key as nullable strings, mapped by Gson.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class SubscriptionResponse(
  val plan: String? = null,
  val status: String? = null,
  @SerializedName("current_period_end") val currentPeriodEnd: String? = null
)
